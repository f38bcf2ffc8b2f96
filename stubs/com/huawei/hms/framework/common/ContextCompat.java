// Stands in for HMS framework's ContextCompat: a system service by name.
package com.huawei.hms.framework.common;

import android.content.Context;

public class ContextCompat {
    public static Object getSystemService(Context context, String name) {
        return context.getSystemService(name);
    }
}
