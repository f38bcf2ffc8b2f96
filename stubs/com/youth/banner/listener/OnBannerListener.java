// Stands in for Banner 1.x's OnBannerListener: a click on the page at a position.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
