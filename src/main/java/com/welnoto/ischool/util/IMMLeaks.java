/*
 * Once per process, registers an activity lifecycle callback. When any activity is destroyed, the
 * callback reads two served-view fields of the input method manager by reflection and clears each
 * one whose view belongs to that activity.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * 输入法管理器会一直引用已销毁页面里最后获得焦点的视图；页面销毁时清掉这些引用
 */
public class IMMLeaks {

    /**
     * Set on the first call, so later calls return without adding a second callback.
     */
    private static boolean sInstalled;

    public static void fixFocusedViewLeak(Application application) {
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Both fields are checked, since either can hold a view of the destroyed activity.
                for (String name : new String[]{"mServedView", "mNextServedView"}) {
                    try {
                        // The catch also covers a reflective access the platform refuses; the
                        // field is then left as it is.
                        Field f = InputMethodManager.class.getDeclaredField(name);
                        f.setAccessible(true);
                        Object v = f.get(imm);
                        // Only a view whose context is this exact activity is cleared, so a view
                        // of another live activity keeps its reference.
                        if (v instanceof View && ((View) v).getContext() == activity) {
                            f.set(imm, null);
                        }
                    } catch (Exception ignored) {
                        // this Android version keeps no such field
                    }
                }
            }

            // The other callbacks exist only to satisfy the interface and do nothing.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
