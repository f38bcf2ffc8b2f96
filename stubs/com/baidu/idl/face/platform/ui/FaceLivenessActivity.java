// Stands in for the Baidu face SDK's FaceLivenessActivity: no liveness engine here. It takes one
// photo with the phone's camera app and hands it, as Base64 JPEG, to onLivenessCompletion as the
// best image; a cancelled photo closes the screen.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.baidu.idl.face.platform.FaceStatusEnum;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class FaceLivenessActivity extends Activity {
    private static final int REQUEST_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // without EXTRA_OUTPUT the camera app returns the photo as a bitmap in "data"
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        if (requestCode != REQUEST_PHOTO || photo == null) {
            finish();
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HashMap<String, String> images = new HashMap<>();
        images.put("bestImage0", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        onLivenessCompletion(FaceStatusEnum.OK, "", images);
    }

    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
    }
}
