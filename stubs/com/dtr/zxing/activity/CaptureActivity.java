// Stands in for the zxing scan screen (com.dtr.zxing.activity.CaptureActivity): there is no camera here,
// so it takes an image (the intent's data, else one the user picks), decodes the code in it with zxing
// core and returns its text under "result" (RESULT_CANCELED when nothing is found).
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

public class CaptureActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            decode(getIntent().getData());
        } else if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            decode(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void decode(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            String text = new MultiFormatReader()
                    .decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
            Bundle bundle = new Bundle();
            bundle.putString("result", text);
            setResult(RESULT_OK, new Intent().putExtras(bundle));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
