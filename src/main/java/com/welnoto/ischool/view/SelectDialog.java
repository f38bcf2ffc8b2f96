/*
 * Keeps the choices, title and listeners given at construction and builds the sheet in onCreate,
 * so the views exist only once the dialog is first shown. A tap on a choice dismisses the sheet,
 * then calls SelectDialogListener. The cancel button, back and a tap outside all go through
 * cancel() to the single OnCancelListener, which forwards to SelectDialogCancelListener.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.R;

import java.util.List;

/**
 * Bottom sheet of choices with a cancel button. A tap on a choice closes the sheet and hands its
 * position to the listener.
 */
public class SelectDialog extends Dialog {

    /**
     * Receives the ListView's own click arguments; position indexes the items list.
     */
    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /** Called when the sheet is cancelled (cancel button, back or a tap outside). */
    public interface SelectDialogCancelListener {
        void onCancelClick(View v);
    }

    private final Activity mActivity;
    private final SelectDialogListener mListener;
    private final SelectDialogCancelListener mCancelListener;
    private final List<String> mItems;
    private final String mTitle;

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> items) {
        this(activity, theme, listener, null, items, null);
    }

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> items, String title) {
        this(activity, theme, listener, null, items, title);
    }

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener,
                        SelectDialogCancelListener cancelListener, List<String> items) {
        this(activity, theme, listener, cancelListener, items, null);
    }

    /**
     * Every public constructor ends here; a null listener, cancel listener or title is allowed and
     * is checked where used.
     */
    private SelectDialog(Activity activity, int theme, SelectDialogListener listener,
                         SelectDialogCancelListener cancelListener, List<String> items, String title) {
        super(activity, theme);
        mActivity = activity;
        mListener = listener;
        mCancelListener = cancelListener;
        mItems = items;
        mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_select_dialog);
        TextView title = findViewById(R.id.select_title);
        // With a null or empty title, the title view keeps the visibility the layout gives it.
        if (!TextUtils.isEmpty(mTitle)) {
            title.setText(mTitle);
            title.setVisibility(View.VISIBLE);
        }
        ListView list = findViewById(R.id.select_list);
        list.setAdapter(new ArrayAdapter<>(mActivity, R.layout.widget_select_item, mItems));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // dismiss() does not trigger the cancel listener, so choosing an item never reports a
            // cancel.
            dismiss();
            if (mListener != null) {
                mListener.onItemClick(parent, view, position, id);
            }
        });
        final View cancel = findViewById(R.id.select_cancel);
        // cancel() is used rather than dismiss() so the button also reaches the cancel listener
        // set below.
        cancel.setOnClickListener(v -> cancel());
        setOnCancelListener(d -> {
            if (mCancelListener != null) {
                // Passes the cancel button as the view even when back or an outside tap caused the
                // cancel.
                mCancelListener.onCancelClick(cancel);
            }
        });
        Window window = getWindow();
        if (window != null) {
            // Pins the window to the bottom at full width, with height from its content, so it
            // opens as a sheet.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
    }
}
