// Stands in for SmartRefreshLayout 1.x's RefreshLayout: the layout type handed to its listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
