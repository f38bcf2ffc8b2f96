/*
 * Extends the face SDK's liveness screen. start passes uid and angle as extras. When liveness
 * finishes, onLivenessCompletion decodes one base64 image from the SDK's map into a temporary .jpg
 * and hands its path, the uid and the angle to BindCardTakeEndActivity. Every outcome ends with
 * finish(); on failure a toast is shown first.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ToastyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 活体检测（人脸 SDK）通过后，把最佳的一张照片存成文件，交给 BindCardTakeEndActivity 预览、上传
 */
public class BDFaceLivenessActivity extends FaceLivenessActivity {

    /**
     * Extra keys for the uid and angle that start writes and onLivenessCompletion reads back.
     */
    private static final String UID = "com.welnoto.ischool.mvp.module.mychild.bindcard.BDFaceLivenessActivity_UID";
    private static final String ANGLE = "com.welnoto.ischool.mvp.module.mychild.bindcard.BDFaceLivenessActivity_ANGLE";

    public static void start(Activity activity, String uid, int angle) {
        Intent intent = new Intent(activity, BDFaceLivenessActivity.class);
        intent.putExtra(UID, uid);
        intent.putExtra(ANGLE, angle);
        activity.startActivity(intent);
    }

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        super.onLivenessCompletion(status, message, base64ImageMap);
        // A non-OK status or an empty image map means there is no photo to save, so the SDK
        // message is shown and the screen closes.
        if (status != FaceStatusEnum.OK || base64ImageMap.isEmpty()) {
            ToastyUtil.showError(message);
            finish();
            return;
        }
        File file = LocalStorageHelper.createTempFile(".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Takes the first value the map's iterator returns; when the map has one entry, that
            // is the only image.
            out.write(Base64.decode(base64ImageMap.values().iterator().next(), Base64.DEFAULT));
        } catch (IOException e) {
            ToastyUtil.showError("保存照片失败");
            finish();
            return;
        }
        // When the angle extra is missing, 13 is used, the same default as in
        // BindCardTakeActivity.
        BindCardTakeEndActivity.start(this, file.getPath(), getIntent().getStringExtra(UID), getIntent().getIntExtra(ANGLE, 13));
        finish();
    }
}
