// Stands in for lzy ImagePicker's ImagePreviewDelActivity: shows the given images ("extra_image_items")
// one at a time from "selected_image_position"; Delete drops the shown one; leaving hands back the
// remaining paths under "EXTRA_IMAGE_PATH".
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

public class ImagePreviewDelActivity extends Activity {
    private ArrayList<String> paths;
    private int position;
    private ImageView image;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> given = (ArrayList<String>) getIntent().getSerializableExtra("extra_image_items");
        paths = given == null ? new ArrayList<>() : new ArrayList<>(given);
        position = getIntent().getIntExtra("selected_image_position", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button delete = new Button(this);
        delete.setText("Delete");
        // Delete removes the shown image at once, with no confirmation dialog, unlike the real
        // ImagePicker, which asks first.
        delete.setOnClickListener(v -> {
            if (position < paths.size()) paths.remove(position);
            if (paths.isEmpty()) finish();
            else showAt(Math.min(position, paths.size() - 1));
        });
        image = new ImageView(this);
        // Tapping the image steps to the next one and wraps around; the real activity pages
        // through the images in a ViewPager.
        image.setOnClickListener(v -> showAt((position + 1) % paths.size()));
        root.addView(delete);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        if (paths.isEmpty()) finish();
        else showAt(Math.min(position, paths.size() - 1));
    }

    private void showAt(int index) {
        position = index;
        image.setImageURI(Uri.fromFile(new File(paths.get(index))));
    }

    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_IMAGE_PATH", paths));
        super.finish();
    }
}
