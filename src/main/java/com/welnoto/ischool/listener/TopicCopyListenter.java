/*
 * On a long press, shows a selection dialog with a single copy item and puts the text on the
 * clipboard when that item is picked.
 */
package com.welnoto.ischool.listener;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.view.SelectDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 长按文字弹出“复制”，选中后把文字放入剪贴板
 */
public class TopicCopyListenter implements View.OnLongClickListener {
    private final Activity mActivity;
    private final TextView mTextView;
    /**
     * Text to copy; when it is null, the TextView's text at the moment of the pick is copied
     * instead.
     */
    private final String mText;

    public TopicCopyListenter(Activity activity, TextView textView, String text) {
        mActivity = activity;
        mTextView = textView;
        mText = text;
    }

    @Override
    public boolean onLongClick(View v) {
        List<String> list = new ArrayList<>();
        list.add(ResourceHelper.getString(R.string.copy));
        new SelectDialog(mActivity, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("text", mText != null ? mText : mTextView.getText()));
            }
        }, list).show();
        // Returning true marks the long press as handled, so no further long-click handling runs.
        return true;
    }
}
