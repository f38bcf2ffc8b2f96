// Stands in for the Baidu face SDK's FaceLivenessActivity: no liveness engine here. It takes one
// photo with the phone's camera and hands it, Base64-encoded, to onLivenessCompletion as the best
// image; a cancelled photo closes the screen.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.baidu.idl.face.platform.FaceStatusEnum;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

public class FaceLivenessActivity extends Activity {
    private static final int REQUEST_PHOTO = 1;
    private File mPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhoto = new File(getCacheDir(), "liveness.jpg");
        if (savedInstanceState == null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhoto));
            startActivityForResult(intent, REQUEST_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PHOTO) {
            return;
        }
        if (resultCode != RESULT_OK || !mPhoto.isFile()) {
            finish();
            return;
        }
        HashMap<String, String> images = new HashMap<>();
        try {
            images.put("bestImage0", Base64.encodeToString(Files.readAllBytes(mPhoto.toPath()), Base64.NO_WRAP));
        } catch (IOException e) {
            finish();
            return;
        }
        onLivenessCompletion(FaceStatusEnum.OK, "", images);
    }

    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
    }
}
