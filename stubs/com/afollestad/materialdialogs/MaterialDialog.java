// Stands in for material-dialogs 0.9.x (built on the old support library, which can't load here):
// a list dialog over android.app.Dialog; picking a row calls the ListCallback and closes the dialog.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MaterialDialog extends Dialog {

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    MaterialDialog(final Builder builder) {
        super(builder.context);
        ListView list = new ListView(builder.context);
        list.setAdapter(new ArrayAdapter<>(builder.context, android.R.layout.simple_list_item_1, builder.items));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (builder.callback != null) builder.callback.onSelection(this, view, position, builder.items.get(position));
            // Closes after every pick, as the library does with its default auto-dismiss; this
            // stub has no way to turn that off.
            dismiss();
        });
        setContentView(list);
    }

    public static class Builder {
        final Context context;
        final List<CharSequence> items = new ArrayList<>();
        ListCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder items(Collection<?> collection) {
            items.clear();
            for (Object item : collection) items.add(String.valueOf(item));
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
