package com.welnoto.ischool.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * Dialog with a title over a list; the caller gives the adapter and handles the item click
 * (and dismisses the dialog itself).
 */
public class ListDialog extends Dialog {

    private final TextView mTitle;
    private final ListView mList;

    public ListDialog(Context context) {
        super(context, R.style.WidgetDialog);
        setContentView(R.layout.widget_list_dialog);
        mTitle = findViewById(R.id.list_dialog_title);
        mList = findViewById(R.id.list_dialog_list);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setContentListAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
    }

    public void setListItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }
}
