// Stands in for Matisse's Filter: a rule that may refuse a picked item.
package com.zhihu.matisse.filter;

import android.content.Context;
import android.net.Uri;

public abstract class Filter {
    /** Why the item at uri can't be picked, or null when it can. */
    public abstract String filter(Context context, Uri uri);
}
