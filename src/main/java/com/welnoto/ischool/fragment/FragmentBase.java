/*
 * Gives subclasses a fixed setup order and simple visibility callbacks. The layout from
 * getContentViewLayoutID is inflated without being attached, ButterKnife binds the fields, and
 * then beforeInit and init run. Visibility is tied to onResume and onPause, and each uses a
 * one-shot flag to call the first-time hook once and the regular hook after that.
 */
package com.welnoto.ischool.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.welnoto.ischool.activity.ActivityBase;

/**
 * Base of the app's fragments: inflates getContentViewLayoutID(), binds the views, runs beforeInit()
 * and init(), and reports when the user first and later sees or leaves the fragment.
 */
public abstract class FragmentBase extends Fragment {
    /**
     * Both flags belong to the fragment instance, not its view, so a fragment whose view is
     * rebuilt still gets only the regular hooks.
     */
    private boolean mFirstVisible = true;
    private boolean mFirstInvisible = true;

    protected abstract int getContentViewLayoutID();

    protected abstract void init(Bundle savedInstanceState);

    protected abstract void onFirstUserVisible();

    protected abstract void onUserVisible();

    protected abstract void onFirstUserInVisible();

    protected abstract void onUserInvisible();

    protected void beforeInit() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getContentViewLayoutID(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens first so the bound views are ready in both beforeInit and init.
        ButterKnife.bind(this, view);
        beforeInit();
        init(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirstVisible) {
            mFirstVisible = false;
            // Example: the first resume calls onFirstUserVisible, and every later resume calls
            // onUserVisible.
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mFirstInvisible) {
            mFirstInvisible = false;
            // In the same way, the first pause calls onFirstUserInVisible and every later pause
            // calls onUserInvisible.
            onFirstUserInVisible();
        } else {
            onUserInvisible();
        }
    }

    protected String getResourceString(int resId) {
        return getString(resId);
    }

    protected Drawable getResourceDrawable(int resId) {
        return ContextCompat.getDrawable(requireContext(), resId);
    }

    /** false once the fragment has left its activity. */
    public boolean canUpdateUI() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    public void showLoading(Activity a) {
        // Loading is shown only when the given activity is an ActivityBase; otherwise nothing
        // happens.
        if (a instanceof ActivityBase) {
            ((ActivityBase) a).showLoading(a);
        }
    }

    public void stopLoading() {
        if (getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).stopLoading();
        }
    }
}
