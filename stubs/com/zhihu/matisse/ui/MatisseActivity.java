// Stands in for Matisse's pick screen: asks Android for content of the chosen kinds and hands back the
// items it is given (at most maxSelectable, each passing the filters) as uris and file paths; content
// uris are copied into the cache folder for their path.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.zhihu.matisse.filter.Filter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MatisseActivity extends Activity {
    public static final String EXTRA_MIME_TYPES = "extra_mime_types", EXTRA_MAX_SELECTABLE = "extra_max_selectable";
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static List<Filter> filters = new ArrayList<>();
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        String[] types = getIntent().getStringArrayExtra(EXTRA_MIME_TYPES);
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(types.length == 1 ? types[0] : "*/*").putExtra(Intent.EXTRA_MIME_TYPES, types)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1) > 1), PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Uri> given = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) given.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                given.add(data.getData());
            }
        }
        List<String> types = Arrays.asList(getIntent().getStringArrayExtra(EXTRA_MIME_TYPES));
        int max = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : given) {
            // Items past max are dropped silently; Matisse's own grid stops the user at max
            // instead.
            if (uris.size() == max) break;
            String type = getContentResolver().getType(uri);
            // The system picker may offer other kinds, so types are checked here; one the resolver
            // can't name passes, while Matisse's grid lists only the chosen kinds.
            String refused = type != null && !types.contains(type) ? "unsupported type " + type : null;
            for (Filter f : filters) if (refused == null) refused = f.filter(this, uri);
            if (refused != null) {
                Toast.makeText(this, refused, Toast.LENGTH_SHORT).show();
                continue;
            }
            try {
                paths.add(pathOf(uri));
                uris.add(uri);
            } catch (IOException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        if (uris.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris)
                    .putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths));
        }
        finish();
    }

    /**
     * Matisse's path result points at the media file itself; here content is copied, so each pick
     * leaves a new file in the cache.
     */
    private String pathOf(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File dir = new File(getCacheDir(), "picked");
        dir.mkdirs();
        String name = uri.getLastPathSegment();
        File out = new File(dir, System.currentTimeMillis() + "_" + (name == null ? "item" : new File(name).getName()));
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("can't read " + uri);
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return out.getPath();
    }
}
