/*
 * Wraps a dialog built from a layout, holding a title, an optional message and one text input. The
 * caller sets the texts and the button listeners, reads the input with getText, and dismisses the
 * dialog from those listeners.
 */
package com.welnoto.ischool.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * Dialog with a title, an optional line of content and one input field; the caller's button
 * listeners read getText() and dismiss it.
 */
public class EditDialog extends Dialog {

    private final TextView mTitle;
    private final TextView mContent;
    private final EditText mInput;

    public EditDialog(Context context) {
        super(context, R.style.WidgetDialog);
        setContentView(R.layout.widget_edit_dialog);
        mTitle = findViewById(R.id.edit_dialog_title);
        mContent = findViewById(R.id.edit_dialog_content);
        mInput = findViewById(R.id.edit_dialog_input);
    }

    /**
     * Overridden so the title goes into the layout's own title view rather than the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setContent(String content) {
        mContent.setText(content);
        // The message view is made visible only here.
        mContent.setVisibility(View.VISIBLE);
    }

    public void setInputType(int type) {
        mInput.setInputType(type);
    }

    /**
     * Returns the raw input, which may be empty; it is not trimmed.
     */
    public String getText() {
        return mInput.getText().toString();
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        findViewById(R.id.edit_dialog_positive).setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        findViewById(R.id.edit_dialog_negative).setOnClickListener(listener);
    }
}
