// Stands in for SmartRefreshLayout 1.x's PhoenixHeader: a spinner shown above the content while refreshing.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.widget.ProgressBar;

public class PhoenixHeader extends ProgressBar {
    public PhoenixHeader(Context context) {
        super(context);
    }
}
