package com.welnoto.ischool.fragment;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;

/**
 * The class-circle page; other screens borrow its screen-metrics helper.
 */
public class CircleFragment extends Fragment {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
