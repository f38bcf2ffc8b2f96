/*
 * Previews a captured photo from a file path and lets the user go back or confirm it. start passes
 * the path, a uid and an angle code; init reads them, creates the presenter with this activity as
 * its view, and loads the file into the image view. Confirming asks the presenter to upload the
 * file with the uid and angle. The presenter then reports back through the view methods: loading
 * on and off, an error message, or success. On success NewBindCardActivity opens for the same uid
 * and this screen closes.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.Utils;

import java.io.File;

public class BindCardTakeEndActivity extends ActivityBase implements BindCardContract
        .BindCardEndView {

    @BindView(R.id.iv_image)
    ImageView mIvImage;

    private BindCardEndPresenterImpl mPresenter;

    private static final String PATH = "com.welnoto.ischool.mvp.module.mychild.bindcard" +
            ".BindCardTakeEndActivity_PATH";
    private static final String UID = "com.welnoto.ischool.mvp.module.mychild.bindcard" +
            ".BindCardTakeEndActivity_UID";
    private static final String ANGLE = "com.welnoto.ischool.mvp.module.mychild.bindcard" +
            ".BindCardTakeEndActivity_ANGLE";

    private String mPath;
    private String uid;
    private int angle;
    private String fileId;

    public static void start(Context context, String path, String uid, int angle) {
        Intent intent = new Intent(context, BindCardTakeEndActivity.class);
        intent.putExtra(PATH, path);
        intent.putExtra(UID, uid);
        intent.putExtra(ANGLE, angle);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The presenter keeps this activity as its view, so the callbacks below are driven by it.
        mPresenter = new BindCardEndPresenterImpl(this);
        Intent intent = getIntent();
        mPath = intent.getStringExtra(PATH);
        uid = intent.getStringExtra(UID);
        angle = intent.getIntExtra(ANGLE,0);
        // The path extra must be present: new File throws on a null path.
        Glide.with(Utils.getContext()).load(new File(mPath)).dontAnimate().into(mIvImage);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_bind_card_take_end;
    }

    @Override
    public void detectFaceSuccess() {
        // Starts the same upload as the confirm button, with the same file, uid and angle.
        mPresenter.uploadFile(new File(mPath),uid,angle);
    }

    @Override
    public void showError(String msg) {
        ToastyUtil.showError(msg);
    }

    @Override
    public void showSwipeLoading() {
        showLoading(this);
    }

    @Override
    public void hideSwipeLoading() {
        stopLoading();
    }

    @Override
    public void setIdentifyImageSuccess() {
        // Finishing removes the preview, so going back from the next screen skips it.
        NewBindCardActivity.Companion.start(this,uid);
        finish();
    }


    /**
     * Both buttons share this handler and are told apart by view id.
     */
    @OnClick({R.id.btn_back, R.id.btn_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok:
                /**调用人像上传**/
                mPresenter.uploadFile(new File(mPath),uid,angle);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a loading dialog still showing when the screen is destroyed mid-upload, and
        // drops the reference to it.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}
