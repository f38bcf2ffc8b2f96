/*
 * Screen for composing a post that pairs one photo, a chosen honor and up to 200 characters of
 * text with the people found in that photo by face recognition. A photo comes from the camera or
 * the album. It is compressed and handed to the presenter. The View callbacks then show an
 * animated progress dialog and, on success, open RecognitionSuccessActivity, whose result fills
 * mModels and the person line. selImageList, mModels and userData are shared state that the
 * delete, preview, failure and declined-result paths reset. Publishing needs an honor, a photo and
 * at least one recognized person.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nanchen.compresshelper.CompressHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.ChooseHonorActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.mvp.module.schoolmanage.release.info.RecognitionInfoActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity;
import com.welnoto.ischool.mvp.module.sendTopic.preview.NewImagePreviewActivity;
import com.welnoto.ischool.util.FileUtils;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.JPEGSizeFilter;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.NewPhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * 校风发布页
 */
public class SendSchoolManageActivity extends ActivityBase implements SendSchoolManageContract.View {
    private static final String TAG = "SendSchoolManageActivit";
    /**
     * Bundle key that keeps the camera output Uri across activity recreation, so a photo taken
     * while the activity was destroyed can still be read in onActivityResult.
     */
    private static final String SAVE_STATE_TEMP_URI = "tempuri";
    /**
     * Request codes for the honor picker and the recognition result screen; onActivityResult
     * dispatches on these together with the private codes below.
     */
    public static final int REQUEST_CODE_HONOR = 4352;
    public static final int REQUEST_CODE_SUC = 0x400;
    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.photoLayout)
    BGASortableNinePhotoLayout mPhotoLayout;
    @BindView(R.id.tv_send_photo)
    IconTextView mTvSendPhoto;
    /**
     * Photo cap. With 1, a single chosen photo disables further selection through
     * checkCanSelectPhoto and selectPhoto, and startRecognition and checkCanRelease read only
     * index 0.
     */
    protected int maxImgCount = 1;
    /**
     * Local paths of chosen photos in selection order; the photo layout and the preview screen are
     * both given this same list object.
     */
    protected ArrayList<String> selImageList;
    private static final int REQUEST_CODE_CHOOSE = 23;//选择相册请求
    private static final int REQUEST_CODE_PREVIEW = 24;//预览请求
    private static final int REQUEST_CODE_TAKE_PICTURE = 50;//拍照请求
    @BindView(R.id.editText)
    EditText mEditText;
    @BindView(R.id.tv_num)
    TextView mTvNum;

    @BindView(R.id.tv_person)
    TextView mTvPerson;
    @BindView(R.id.send_honor_arrow)
    IconTextView mSendHonorArrow;
    @BindView(R.id.iv_honor_icon)
    ImageView mIvHonorIcon;
    @BindView(R.id.tv_honor_content)
    TextView mTvHonorContent;
    @BindView(R.id.layout_person)
    LinearLayout mLayoutPerson;

    RxPermissions rxPermissions;
    SendSchoolManagePresenter mPresenter;

    /**
     * Description of the recognized people, returned by the success screen and shown in mTvPerson;
     * set to empty whenever the photo is discarded.
     */
    private String userData;
    CompressHelper mCompressor;
    /**
     * People recognized in the current photo. Their uid values become the comma-separated list
     * sent on publish. The list is replaced by the success screen's list, so later clear() calls
     * act on that returned list.
     */
    private List<UserInfoList.UserInfoModel> mModels = new ArrayList<>();
    private boolean isShowDelete = false;

    /**
     * Honor chosen in the picker; an id of 0 or empty content counts as no honor and blocks
     * publishing.
     */
    private long mHonorId;
    private String mHonorContent;
    private String mHonorIconUrl;
    /**
     * Id read from the launching intent, passed to face recognition and to the success screen, and
     * parsed as a long when publishing.
     */
    private String mSid;

    @Override
    protected void beforeInit() {
        super.beforeInit();
        mSid = getIntent().getStringExtra("com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_SID");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_send_school_manage;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        selImageList = new ArrayList<>();
        rxPermissions = new RxPermissions(this);
        mPresenter = new SendSchoolManagePresenter(this);
        // Restores the camera Uri written in onSaveInstanceState, so a camera result delivered
        // after recreation can still be resolved.
        if (savedInstanceState != null) {
            mTempUri = savedInstanceState.getParcelable(SAVE_STATE_TEMP_URI);
        }
        //标题栏  返回键和发布键
        mTitleView.setLeftButtonText(getResourceString(R.string.icon_back));
        // The title bar's back button uses the same confirm dialog as the hardware back key.
        mTitleView.setLeftButtonOnClickListener(v -> {
            //点击了返回键  提醒退出编辑
            showQuitDialog();
        });
        mTitleView.setTitle("校风发布");
        mTitleView.setRightButtonText("发布");
        mTitleView.setRightButtonOnClickListener(v -> {
            checkCanRelease();
        });
        //最多能发一张
        mPhotoLayout.setMaxItemCount(maxImgCount);
        //照片可编辑
        mPhotoLayout.setEditable(true);
        // With the plus tile off, new photos come only from tv_send_photo or from the automatic
        // selectPhoto call at the end of init.
        mPhotoLayout.setPlusEnable(false);
        //不能拖动
        mPhotoLayout.setSortable(false);
        mPhotoLayout.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
                //加号已关闭  故此方法不会触发
            }

            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                //点击了照片  预览该图片
                Intent intent = new Intent(SendSchoolManageActivity.this, NewImagePreviewActivity.class);//预览界面
                // The preview gets the full list and returns the remaining list under the same
                // key; that reply is handled in REQUEST_CODE_PREVIEW.
                intent.putStringArrayListExtra("EXTRA_IMAGE_PATH", selImageList);
                intent.putExtra("EXTRA_SELECTED_IMAGE_POSITION", position);
                startActivityForResult(intent, REQUEST_CODE_PREVIEW);
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                //点击了删除
                selImageList.remove(position);
                isShowDelete = !isShowDelete;
                mPhotoLayout.setData(selImageList);
                // The layout stays hidden until the success screen returns, since VISIBLE is set
                // only in the REQUEST_CODE_SUC branch.
                mPhotoLayout.setVisibility(View.GONE);
                //点击删除  重置识别结果
                mModels.clear();
                // Removing the photo invalidates the recognition, so the people list and its label
                // are cleared with it.
                userData = "";
                mLayoutPerson.setVisibility(View.GONE);
                // Re-enables the add-photo button now that the list is below maxImgCount.
                checkCanSelectPhoto();
            }

            @Override
            public void onLongClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkRemainWords();
            }
        });

        // 压缩工具类
        mCompressor = new CompressHelper.Builder(this)
                .setMaxWidth(1040)
                .setMaxHeight(1040)
                .setQuality(80)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(FileUtils.getDir(App.getAppContext()))
                .build();

        //每次进入页面就自动弹出  选择照片
        selectPhoto();
    }

    /**
     * 检查剩余文字个数
     */
    private void checkRemainWords() {
        // Length is counted after trim, so surrounding spaces are not counted; "  hi " shows
        // 2/200. Going over 200 only turns the counter red. checkCanRelease is what enforces the
        // limit.
        String content = mEditText.getText().toString().trim();
        mTvNum.setText(content.length() + "/200");
        if (content.length() > 200) {
            //提醒
            mTvNum.setTextColor(getResourceColor(R.color.red));
        } else {
            mTvNum.setTextColor(getResourceColor(R.color.blue));
        }
    }

    /**
     * 检查是否可发布
     */
    private void checkCanRelease() {
        // Checks run in a fixed order, and the first one that fails shows its toast and returns:
        // honor, then photo, then trimmed length up to 200, then recognized people.
        String content = mEditText.getText().toString().trim();
        if (mHonorId == 0 || TextUtils.isEmpty(mHonorContent)) {
            ToastyUtil.showError("请选择勋章！");
            return;
        }
        //如果没有图片 提醒
        if (selImageList.size() == 0) {
            ToastyUtil.showError("请选择照片！");
            return;
        }
        //如果字超过规定字数 提醒
        if (content.length() > 200) {
            ToastyUtil.showError("输入内容不能超过200字！");
            return;
        }
        //如果没有识别的人 提醒
        if (mModels == null || mModels.size() == 0) {
            ToastyUtil.showError("必须要有识别的对象！");
            return;
        }
        // Joins uids with commas. For uids 11 and 42 the loop builds "11,42,", and deleteCharAt
        // removes the trailing comma to give "11,42". mModels is non-empty here, so length - 1 is
        // a valid index.
        StringBuilder builder = new StringBuilder();
        for (UserInfoList.UserInfoModel m : mModels) {
            builder.append(m.uid).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);

        StringBuilder builderHonor = new StringBuilder();
        // Honor content is split on colons. When the first part equals one of two type strings, a
        // prefix and the quoted second part are placed before the text. For "T:Star", with T equal
        // to honor_type1, the body becomes prefix + "Star" in quotes + "!    " + content. Content
        // without a colon or of another type gets no prefix.
        String[] s = mHonorContent.split(":");
        if (s.length >= 2) {
            if (s[0].equals(ResourceHelper.getString(R.string.honor_type1))) {
                builderHonor.append(ResourceHelper.getString(R.string.honor_create_1_prefix)).append("\"").append(s[1]).append("\"!    ");
            } else if (s[0].equals(ResourceHelper.getString(R.string.honor_type2))) {
                builderHonor.append(ResourceHelper.getString(R.string.honor_create_2_prefix)).append("\"").append(s[1]).append("\"!    ");
            }
        }
        builderHonor.append(content);
        // Compresses the first photo again (max 1040x1040, JPEG quality 80) for upload. mSid must
        // parse as a long, or Long.valueOf throws NumberFormatException.
        File file = mCompressor.compressToFile(new File(selImageList.get(0)));
        mPresenter.sendTopicAsync(Long.valueOf(mSid), builderHonor.toString(), file, builder.toString(), mHonorId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back is consumed and routed to the confirm dialog; the screen closes only
        // through that dialog's confirm button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //提醒退出编辑
            showQuitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mTempUri may still be null if no photo was taken; putParcelable stores the null as-is.
        outState.putParcelable(SAVE_STATE_TEMP_URI, mTempUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<String> selectedPhotos;
        switch (requestCode) {
            // Album result: each Uri is turned into an upload path. An empty result returns early
            // without changing any state.
            case REQUEST_CODE_CHOOSE:
                //选择照片完毕，获取路径
                if (data == null) {
                    return;
                }
                List<Uri> result = Matisse.obtainResult(data);
                if (result == null) {
                    return;
                }
                selectedPhotos = new ArrayList<>();
                for (Uri uri : result) {
                    selectedPhotos.add(FileUtils.getImageUploadPath(this, uri));
                }
                if (selectedPhotos.isEmpty()) {
                    return;
                }
                // Appended rather than replaced. Because selectPhoto and selectFromAlbum both
                // refuse to open at maxImgCount, the list is normally empty here, so index 0 is
                // the new photo.
                selImageList.addAll(selectedPhotos);
                //设置图片
                mPhotoLayout.setData(selImageList);
                //隐藏照片模块
                mPhotoLayout.setVisibility(View.GONE);
                //识别照片
                startRecognition();
                checkCanSelectPhoto();
                break;
            case REQUEST_CODE_PREVIEW:
                if (data == null) {
                    return;
                }
                // The preview returns the paths that remain after its deletions. A null list
                // clears the recognition state. A non-null list, even an empty one, leaves mModels
                // and userData unchanged.
                selectedPhotos = data.getStringArrayListExtra("EXTRA_IMAGE_PATH");
                //将预览界面中删除的照片删除
                selImageList.clear();
                if (selectedPhotos != null) {
                    selImageList.addAll(selectedPhotos);
                } else {
                    //如果为空 说明用户将照片删了  也要需要将用户列表置为空
                    mModels.clear();
                    userData = "";
                    mLayoutPerson.setVisibility(View.GONE);
                }
                mPhotoLayout.setData(selImageList);
                checkCanSelectPhoto();
                break;
            case REQUEST_CODE_HONOR:
                // The honor picker reports a choice with result code 100, not RESULT_OK; any other
                // code keeps the previous honor.
                if (resultCode != 100) {
                    return;
                }
                if (data == null) {
                    return;
                }
                // A missing id falls back to 0, which checkCanRelease treats as no honor chosen.
                mHonorId = data.getLongExtra("result_honor_id", 0);
                mHonorContent = data.getStringExtra("result_honor_content");
                mHonorIconUrl = data.getStringExtra("result_honor_url");
                mTvHonorContent.setText(mHonorContent);
                GlideUtil.setRawImage(mHonorIconUrl, mIvHonorIcon);
                break;
            case REQUEST_CODE_SUC:
                // Any result other than RESULT_OK with data, such as back or choosing to retake,
                // discards the photo and the recognition so selection starts over.
                if (resultCode != RESULT_OK || data == null) {
                    //点击了重新选择 或者点击返回
                    selImageList.clear();
                    //设置图片
                    mPhotoLayout.setData(selImageList);
                    //隐藏照片模块
                    mPhotoLayout.setVisibility(View.GONE);
                    //重置识别结果
                    mModels.clear();
                    userData = "";
                    mLayoutPerson.setVisibility(View.GONE);
                    checkCanSelectPhoto();
                    return;
                }
                //返回成功页面(识别页面的发布键) 并且有uids
                List<UserInfoList.UserInfoModel> models = (List<UserInfoList.UserInfoModel>) data.getSerializableExtra("com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_DATA");
                // The returned list becomes mModels. It is also what layout_person later passes to
                // RecognitionInfoActivity.
                mModels = models;
                userData = data.getStringExtra("com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_MSG");
                mLayoutPerson.setVisibility(View.VISIBLE);
                // This is where the photo layout becomes visible, once the recognized people are
                // confirmed.
                mPhotoLayout.setVisibility(View.VISIBLE);
                mTvPerson.setText(userData);
                break;
            case REQUEST_CODE_TAKE_PICTURE:
                //拍照返回
                if (mTempUri == null) {
                    return;
                }
                // mTempUri is set by takePicture or restored from saved state. A cancelled
                // capture, or a result without a Uri, adds nothing.
                if (resultCode != RESULT_OK) {
                    return;
                }
                // Resolves the camera Uri to a file path, which is then appended and recognized
                // the same way as an album pick.
                String path = NewPhotoUtil.getImageUrlFromActivityResult(this, mTempUri);
                Log.e(TAG, "onActivityResult: path:" + path);
                selImageList.add(path);
                //设置图片
                mPhotoLayout.setData(selImageList);
                //隐藏照片模块
                mPhotoLayout.setVisibility(View.GONE);
                //识别照片
                startRecognition();
                checkCanSelectPhoto();
                break;
            default:
                break;
        }
    }

    /**
     * 开始识别
     */
    private void startRecognition() {
        //压缩照片
        File file = mCompressor.compressToFile(new File(selImageList.get(0)));
        // If AppService has no address, only a toast is shown: the photo stays in selImageList,
        // the layout stays hidden, and no request is sent.
        if (TextUtils.isEmpty(AppService.getInstance().getAddress())) {
            ToastyUtil.showError("人脸识别服务器为空，请稍后再试。");
            return;
        }
        mPresenter.getFaceRecognitionAsync(file, mSid);
    }

    /**
     * 检查照片个数  是否可选
     */
    private void checkCanSelectPhoto() {
        // At or above maxImgCount the add-photo text turns gray and ignores clicks; below it, the
        // text is blue and clickable.
        if (selImageList.size() >= maxImgCount) {
            mTvSendPhoto.setTextColor(getResourceColor(R.color.gray3));
            mTvSendPhoto.setClickable(false);
        } else {
            mTvSendPhoto.setTextColor(getResourceColor(R.color.blue));
            mTvSendPhoto.setClickable(true);
        }
    }

    /**
     * 显示提示框
     */
    private void showQuitDialog() {
        new AlertDialog(this).builder()
                .setTitle(ResourceHelper.getString(R.string.warnning))
                .setMsg(ResourceHelper.getString(R.string.quit_edit_warnning))
                .setPositiveButton("确认退出", v -> {
                    finish();
                })
                .setNegativeButton("取消", v -> {

                })
                .show();
    }

    /**
     * layout_person starts RecognitionInfoActivity with mModels and expects no result.
     * layout_honor starts the picker with the current mHonorId, and the picker answers in
     * REQUEST_CODE_HONOR.
     */
    @OnClick({R.id.tv_send_photo, R.id.layout_person, R.id.layout_honor})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_send_photo:
                selectPhoto();
                break;
            case R.id.layout_person:
                Intent intent = new Intent(this, RecognitionInfoActivity.class);
                intent.putExtra("com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_DATA", (Serializable) mModels);
                startActivity(intent);
                break;
            case R.id.layout_honor:
                //选择勋章
                ChooseHonorActivity.startSelectHonor(this, mHonorId, REQUEST_CODE_HONOR);
                break;
            default:
                break;
        }
    }

    /**
     * 选择照片（可拍照或从相册选择）
     */
    private void selectPhoto() {
        // Same limit as checkCanSelectPhoto: with one photo already chosen, the menu is not shown.
        if (selImageList.size() >= maxImgCount) {
            ToastyUtil.showError("最多只能选择一张图片！");
            return;
        }
        List<String> menu = new ArrayList<>();
        menu.add(ResourceHelper.getString(R.string.take_photos));
        menu.add(ResourceHelper.getString(R.string.choose_photos));
        // Menu positions follow the order the items were added: 0 is the camera, 1 is the album.
        showDialog((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    takePicture();
                    break;
                case 1:
                    //从相册中选择
                    selectFromAlbum();
                    break;
            }
        }, menu);
    }

    /**
     * 显示选择dialog
     */
    private void showDialog(SelectDialog.SelectDialogListener listener,
                            List<String> menus) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, menus);
        // The dialog is shown only when canUpdateUI allows it; otherwise it is built and dropped.
        if (canUpdateUI()) {
            dialog.show();
        }
    }

    /**
     * Uri the camera writes to. It is assigned when camera permission is granted, read in
     * REQUEST_CODE_TAKE_PICTURE, and kept across recreation through SAVE_STATE_TEMP_URI.
     */
    Uri mTempUri;

    /**
     * 拍照
     */
    private void takePicture() {
        // Camera permission is requested first. When it is denied, a warning is shown and mTempUri
        // keeps its previous value.
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        Log.d("picture", "Thread is:" + Thread.currentThread().getName());
                        mTempUri = NewPhotoUtil.takePicture(this);
                    } else {
                        showWarningDialog(R.string.permission_camera);
                    }
                });
    }

    /**
     * 显示提示
     */
    public void showWarningDialog(int msg) {
        new AlertDialog(this).builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(getString(msg))
                .setPositiveButton("好的", v -> {

                })
                .show();
    }

    /**
     * 选择照片
     */
    private void selectFromAlbum() {
        // Album picking requests storage write permission before opening Matisse; a denial shows
        // the storage warning instead.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        if (maxImgCount <= selImageList.size()) {
                            ToastyUtil.showError("最多只能选择9张图片！");
                            return;
                        }
                        KeyboardUtils.hideSoftInput(this);
                        // The picker allows JPEG and PNG only, up to 10 * 1024 * 1024 = 10485760
                        // bytes per image, with no in-picker camera. It limits selection to the
                        // free slots, so with maxImgCount 1 and an empty list that is one image.
                        Matisse.from(this)
                                .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))//只显示JPEG和PNG
                                .countable(true)//有序选择图片
                                .capture(false)
                                .addFilter(new JPEGSizeFilter(10 * 1024 * 1024))//图片大小过滤
                                .captureStrategy(new CaptureStrategy(false, "com.hkyc.shouxinteacher.ischool.provider"))
                                .maxSelectable(maxImgCount - selImageList.size())//最大选择图片数量
                                .imageEngine(new GlideEngine())//选择图片的时候显示图片
                                .forResult(REQUEST_CODE_CHOOSE);//请求码 在Activity中收结果
                    } else {
                        showWarningDialog(R.string.permission_storage);
                    }
                });
    }

    @Override
    public void setPresenter(SendSchoolManageContract.Presenter presenter) {
        // The cast requires a SendSchoolManagePresenter; init also creates one directly.
        mPresenter = (SendSchoolManagePresenter) presenter;
    }

    @Override
    public void showLoading() {
        showLoading(this);
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

    /**
     * Shown when recognition fails. Retry clears the photo and reopens selection. Cancel also
     * clears the recognized people and their label.
     */
    @Override
    public void showFailedDialog() {
        final Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
        //填充对话框的布局
        View inflate = getLayoutInflater().inflate(R.layout.dialog_face_failed, null, false);
        inflate.findViewById(R.id.btn_re).setOnClickListener(view -> {
            dialog.dismiss();
            clickRePhoto();
        });
        inflate.findViewById(R.id.btn_cancel).setOnClickListener(view -> {
            dialog.dismiss();
            //点击了取消  将识别页面置为空
            selImageList.clear();
            mPhotoLayout.setData(selImageList);
            mPhotoLayout.setVisibility(View.GONE);
            mModels.clear();
            userData = "";
            mLayoutPerson.setVisibility(View.GONE);
            checkCanSelectPhoto();
        });
        dialog.setContentView(inflate);
        // Touching outside does not close the dialog, so the user has to choose one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 点击了重新选择
     */
    private void clickRePhoto() {
        // Clears only the photo, leaving mModels and userData unchanged. The clear must come
        // before selectPhoto, or its maxImgCount guard would refuse to open the menu.
        selImageList.clear();
        mPhotoLayout.setData(selImageList);
        mPhotoLayout.setVisibility(View.GONE);
        selectPhoto();
        checkCanSelectPhoto();
    }

    @Override
    public void recognitionSuccess(String uids) {
        // Hands the uids and mSid to the success screen; its answer comes back under
        // REQUEST_CODE_SUC.
        Intent intent = new Intent(this, RecognitionSuccessActivity.class);
        intent.putExtra("com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_UIDS", uids);
        intent.putExtra("com.welnoto.ischool.mvp.module.schoolmanage.release.success.RecognitionSuccessActivity_EXTRA_SID", mSid);
        startActivityForResult(intent, REQUEST_CODE_SUC);
    }

    @Override
    public void sendTopicSuccess(long topicId) {
        // RESULT_OK tells the caller that a post was created; topicId is not passed back.
        setResult(RESULT_OK);
        finish();
    }

    Dialog progressDialog;
    TextView mTvLoading;

    /**
     * Tick counter for the animated dots. It is not reset between dialogs, so it keeps growing,
     * and only count % 3 is used.
     */
    private int count;//改变动画的次数
    /**
     * Loop condition for the ticker thread; set true when the dialog opens and false in
     * hideFaceRecognitionDialog.
     */
    boolean flag = true;
    private Thread mThread;
    private MyHandler mHandler;

    /**
     * Builds a thread that posts the next count to mHandler every 500 ms until flag is false. It
     * must run after mHandler is assigned, as it is in showFaceRecognitionDialog.
     */
    private void initThread() {
        mThread = new Thread() {
            @Override
            public void run() {
                while (flag) {
                    //睡0.5秒钟
                    try {
                        // An interrupt from hideFaceRecognitionDialog lands in the catch. The loop
                        // still sends one more message before it re-checks flag and exits.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = Message.obtain();
                    // arg1 takes the value before the increment, so messages carry 0, 1, 2 and so
                    // on, while the log prints the incremented count.
                    message.arg1 = count++;
                    Log.e(TAG, "run: count:" + count);
                    mHandler.sendMessage(message);
                }
            }
        };
    }

    @Override
    public void showFaceRecognitionDialog() {
        // Opens the dialog and starts a new ticker. flag is set true again because the previous
        // hide left it false.
        progressDialog = new Dialog(this, R.style.AlertDialogStyle);
        //填充对话框的布局
        View inflate = getLayoutInflater().inflate(R.layout.dialog_face_ing, null, false);
        mTvLoading = inflate.findViewById(R.id.tv_loading);

        mHandler = new MyHandler(this);
        flag = true;
        initThread();
        mThread.start();

        progressDialog.setContentView(inflate);
        progressDialog.setCanceledOnTouchOutside(false);
        // Neither back nor an outside touch closes this dialog; only hideFaceRecognitionDialog
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Holds the activity through a WeakReference so queued messages don't keep a destroyed
     * activity alive; once the activity is collected, messages are ignored.
     */
    private static class MyHandler extends Handler {

        private WeakReference<SendSchoolManageActivity> mWeakReference;

        MyHandler(SendSchoolManageActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SendSchoolManageActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // arg1 % 3 cycles through one, two and three trailing dots; for example, arg1
                    // 4 gives case 1, which shows two dots.
                    switch (msg.arg1 % 3) {
                        case 0:
                            activity.mTvLoading.setText("人脸信息识别中.");
                            break;
                        case 1:
                            activity.mTvLoading.setText("人脸信息识别中..");
                            break;
                        case 2:
                            activity.mTvLoading.setText("人脸信息识别中...");
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void hideFaceRecognitionDialog() {
        // Stops the loop and wakes the thread from sleep. mThread is then nulled, so onDestroy
        // calls this method only while a ticker still exists.
        flag = false;
        mThread.interrupt();
        mThread = null;
        // The dialog may already be gone or never shown, so it is dismissed only while it is
        // showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter's subscriptions first, then stops any ticker that is still
        // running before the base class tears down.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        if (mThread != null) {
            hideFaceRecognitionDialog();
        }
        super.onDestroy();
    }
}
