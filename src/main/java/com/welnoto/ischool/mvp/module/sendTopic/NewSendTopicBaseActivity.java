/*
 * Base screen for composing a post made of text plus either up to nine images or a single video.
 * The chosen image paths live in mImagePaths, which is shared by the picker results, both preview
 * screens, the nine-photo grid and the saved instance state. The photo and video buttons open a
 * SelectDialog, then request runtime permissions through RxPermissions, then start Matisse or
 * CameraActivity with a request code. onActivityResult merges each result into mImagePaths and
 * either refreshes the grid or swaps it for the video view. Subclasses must call initData with
 * their photo layout before any picking, because that call creates the lists and wires the grid
 * and video listeners.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import butterknife.BindView;

import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.CameraActivity;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.model.TopicSubjectList;
import com.welnoto.ischool.mvp.module.sendTopic.preview.NewImagePreviewActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.JPEGSizeFilter;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.SoftInputMethodUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.VideoListItemView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * 类的介绍 : 发送消息的基类
 */

public abstract class NewSendTopicBaseActivity extends ActivityBase implements NewImagePickerAdapter.OnRecyclerViewItemClickListener, SendTopicContract.SendTopicView {

    /**
     * View fields filled by the view binding class by id; they are null until binding has run.
     */
    @BindView(R.id.send_topic_edit)
    EditText mEditText;
    @BindView(R.id.send_topic_video)
    IconTextView mSendTopicVideo; // 视频
    @BindView(R.id.send_topic_videoView)
    VideoListItemView mVideoView;
    @BindView(R.id.send_topic_pics)
    IconTextView mImagePics; // 相册

    @BindView(R.id.send_topic_photo)
    IconTextView mTakePhoto; // 拍照

    private static final String TAG = "Test_SendTopicBase";

    /**
     * Flipped each time a grid item is deleted; nothing else in this class reads it.
     */
    private boolean isShowDelete = false;
    protected boolean isClicked = true;
    private BGASortableNinePhotoLayout mPhotoLayout;

    /**
     * Feeds the recording check in initData: while true, the video button stays disabled even with
     * no images or video.
     */
    protected boolean isShowImage = false;
    /**
     * The ordered list of selected image paths. It is null until initData or
     * onRestoreInstanceState runs, and the grid, adapter and previews are all refilled from it.
     */
    protected ArrayList<String> mImagePaths;

    protected NewImagePickerAdapter mAdapter;

    /**
     * Request codes for picking images, previewing, recording and picking a video;
     * onActivityResult tells results apart by them, so they must stay distinct.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;

    private static final int REQUEST_CODE_PREVIEW = 24;

    /**
     * Public because it is passed to CameraActivity.startOnlyVideo, and the recorded video comes
     * back under this code.
     */
    public static final int EXTRA_CODE_RECODING = 25;

    private static final String DATA_IMAGES = "data_images";
    /**
     * Upper bound on the combined image count; the album picker is allowed only the remainder.
     */
    protected int maxImgCount = 9; // 默认显示9张图片

    /**
     * Built in a field initializer with this activity, so it exists before init runs.
     */
    protected RxPermissions rxPermissions = new RxPermissions(this);

    private static final int REQUEST_CODE_SELECT_VIDEO = 26;

    protected String content; // 文本的内容

    protected int signType;

    protected SendTopicPresenterImpl presenter;

    // 图片的文件
    protected List<File> mFiles;
    /**
     * Contract callbacks that do nothing at this level, so upload and send results are ignored
     * unless a subclass overrides them.
     */
    @Override
    public void uploadFileSuccess(UploadAttachResult[]result) {

    }

    @Override
    public void upLoadFileError(String error) {

    }

    @Override
    public void sendTopicSuccess() {

    }

    @Override
    public void sendTopicError() {

    }

    /**
     * 发送成功的监听
     * @param id
     */
    protected abstract void sendTopicSuccess(long id);
    @Override
    public void setNoClassData() {

    }

    @Override
    public void setClassData(List<ClassListModel.ClassModel> classModelList) {

    }

    @Override
    public void setNoSubData() {

    }

    @Override
    public void setSubData(List<TopicSubjectList.TopicSubject> subjectList) {

    }


    @Override
    public void showLoadingDialog() {
        showLoading(this);
    }

    @Override
    public void hideLoadingDialog() {
        // Dismissal is guarded by canUpdateUI, so a late presenter callback does not stop loading
        // when the UI cannot be updated.
        if (canUpdateUI()) {
            stopLoading();
        }
    }


    protected void photoClick() { // 拍照的点击操作
        // 这里进入一个选择窗口， 如果可能的话，使用照相机，或者选择照片
        List<String> explainNames = new ArrayList<>();
        explainNames.add(ResourceHelper.getString(R.string.take_photos)); // 照相机
        explainNames.add(ResourceHelper.getString(R.string.choose_photos)); // 选择相片
        showDialog(new SelectDialog.SelectDialogListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions follow the order the names were added: 0 opens the camera, 1 opens the
                // album, and any other position does nothing.
                switch (position) {
                    case 0:
                        takePicture();
                        break;
                    case 1:
                        selectPhotoFromAlbum();
                        break;
                }

            }
        }, explainNames);
    }

    protected void videoClick() {
        List<String> explainNames = new ArrayList<>();
        explainNames.add("拍摄");
        explainNames.add(ResourceHelper.getString(R.string.choose_photos));
        // Same layout as photoClick: position 0 records a new video and position 1 picks one from
        // the album.
        showDialog((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    getVideoByRecoding(); // 打开录像视屏
                    break;
                case 1:
                    getVideoFromAlbum();
                    break;
            }

        }, explainNames);
    }

    /**
     * Reuses the image limit before letting one video be picked. The result arrives as
     * REQUEST_CODE_SELECT_VIDEO, and the picker filters to video MIME types only.
     */
    private void getVideoFromAlbum() {
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        // With 9 paths already chosen, 9 <= 9 is true, so an error toast is shown
                        // and the picker is not opened.
                        if (maxImgCount <= mImagePaths.size()) {
                            ToastyUtil.showError("最多只能选择9张图片！");
                            return;
                        }
                        // The keyboard is hidden before leaving so it is not left open over the
                        // picker.
                        KeyboardUtils.hideSoftInput(this);
                        Matisse.from(this)
                                .choose(MimeType.ofVideo())
                                .countable(true)
                                .maxSelectable(1)
                                .imageEngine(new GlideEngine())
                                .forResult(REQUEST_CODE_SELECT_VIDEO);
                    } else {
                        showWarningDialog(R.string.permission_storage);
                    }
                });
    }

    private void getVideoByRecoding() {
        // Both camera and microphone must be granted; if either is refused, the warning dialog is
        // shown instead.
        rxPermissions
                .request(Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO)
                .subscribe(granted -> {
                    if (granted) { // 可以直接进入相机
                        SoftInputMethodUtil.HideSoftInput(mEditText.getWindowToken());
                        CameraActivity.startOnlyVideo(this, EXTRA_CODE_RECODING);
                    } else {
                        showWarningDialog(R.string.permission_camera_audio);
                    }
                });
    }

    /**
     * The dialog is always built and returned, but it is shown only when canUpdateUI allows it.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (canUpdateUI()) dialog.show();
        return dialog;
    }


    @Override
    public void showQuitDialog() {
        // Only the positive button finishes the activity; the negative button just closes the
        // dialog.
        new AlertDialog(this).builder()
                .setTitle(ResourceHelper.getString(R.string.warnning))
                .setMsg(ResourceHelper.getString(R.string.quit_edit_warnning))
                .setPositiveButton("确认退出", v -> {
                    finish();
                }).setNegativeButton("取消", v -> {
        }).show();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it always asks for confirmation first.
        showQuitDialog();
    }

    /**
     * Resource-id variant of the warning dialog; the message is resolved with getString.
     */
    public void showWarningDialog(int msgId) {
        new AlertDialog(this).builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(getString(msgId))
                .setPositiveButton("好的", v -> {

                }).show();
    }

    @Override
    public void showWarningDialog(String msg) {
        new AlertDialog(this).builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(msg)
                .setPositiveButton("好的", v -> {

                }).show();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Only the adapter and presenter are created here; grid and video setup waits for
        // initData.
        mAdapter = new NewImagePickerAdapter();
        mAdapter.setOnItemClickListener(this);
        presenter = new SendTopicPresenterImpl(this);
    }

    /**
     * 如果第一个条件是true，可以进行录像
     *
     * @param isTrue
     */
    protected void couldRecording(boolean isTrue) {
        // Turns the video button black and clickable when allowed, or gray and unclickable when
        // not.
        if (isTrue) {
            mSendTopicVideo.setTextColor(getResourceColor(R.color.black));
        } else {
            mSendTopicVideo.setTextColor(getResourceColor(R.color.gray3));
        }
        mSendTopicVideo.setClickable(isTrue);
    }


    protected void videoShowCheck() {
        // 录像和相机的设置
        if (mVideoView.getVisibility() != View.VISIBLE) {
            mImagePics.setTextColor(getResourceColor(R.color.black));
            mTakePhoto.setTextColor(getResourceColor(R.color.black));
            mImagePics.setClickable(true);
            mTakePhoto.setClickable(true);
        } else {
            mImagePics.setTextColor(getResourceColor(R.color.gray3));
            mTakePhoto.setTextColor(getResourceColor(R.color.gray3));
            mImagePics.setClickable(false);
            mTakePhoto.setClickable(false);
        }
    }
    /**
     * 是否有输入框的操作
     * @return
     */
    protected boolean hasToolsString() {
        // Default false; its value is passed to editInputTools when a video is removed.
        return false;
    }

    protected void editInputTools(boolean isDelete) {

    }

    @Override
    public boolean hasVideo() {
        return false;
    }

    /**
     * 展示视频的view
     * @param videoPath
     */
    protected void showVideoView(String videoPath) {
        // 隐藏相册，显示视频
        if (mPhotoLayout.getVisibility() == View.VISIBLE) {
            mPhotoLayout.setVisibility(View.GONE);
        }
        if (mVideoView.getVisibility() != View.VISIBLE) {
            mVideoView.setVisibility(View.VISIBLE);
        }
        // 拿回来图片的视频
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        mVideoView.setVideo(bitmap);
        // The tag holds the video path. A non-null tag means a video is attached, which the play
        // listener and the recording check both rely on.
        mVideoView.setTag(videoPath);
        videoShowCheck();
    }
    /**
     * 相当于一个初始化的方法, 这里主要是对后面的初始化操作
     */
    protected void initData(BGASortableNinePhotoLayout photoLayout,Activity mActivity) {

        // Creates fresh lists, so any paths held before this call are dropped.
        mFiles = new ArrayList<>();
        mImagePaths = new ArrayList<>();
        mPhotoLayout = photoLayout;
        // The grid's limit is fixed at 9 and does not follow maxImgCount.
        mPhotoLayout.setMaxItemCount(9);
        mPhotoLayout.setEditable(true);
        // The plus cell and drag sorting are off, so images can be added only through the toolbar
        // buttons.
        mPhotoLayout.setPlusEnable(false);
        mPhotoLayout.setSortable(false);
        mPhotoLayout.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // Opens the delete-capable preview at the tapped index. Its result comes back
                // under REQUEST_CODE_PREVIEW, the same case that handles NewImagePreviewActivity.
                Intent photoPickerPreviewIntent = new Intent(mActivity, ImagePreviewDelActivity.class);
                photoPickerPreviewIntent.putExtra("extra_image_items", mImagePaths);
                photoPickerPreviewIntent.putExtra("selected_image_position", position);
                photoPickerPreviewIntent.putExtra("extra_from_items", true);
                startActivityForResult(photoPickerPreviewIntent, REQUEST_CODE_PREVIEW);
            }

            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
            }

            @Override
            public void onLongClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // The path is removed from the list before the grid item, so list indexes stay
                // aligned with grid positions.
                mImagePaths.remove(position); // 刪除其中的item
                isShowDelete = !isShowDelete;
                mPhotoLayout.removeItem(position);
            }
        });
        // 数据变化时检查是否可以录像
        mPhotoLayout.setCheckDataListener(() -> couldRecording(mImagePaths.size() == 0 && mVideoView.getTag() == null && !isShowImage));

        setVideoClick(); // 视频被点击之后出现的效果
        // The tag is cleared so no stale video path counts as attached.
        mVideoView.setTag(null);
    }

    /**
     * 从相册选择图片
     */
    protected void selectPhotoFromAlbum() {
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        if (maxImgCount <= mImagePaths.size()) {
                            ToastyUtil.showError("最多只能选择9张图片！");
                            return;
                        }
                        KeyboardUtils.hideSoftInput(this);
                        // Album picker limited to JPEG and PNG, with in-picker capture turned off.
                        Matisse.from(this)
                                .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))
                                .countable(true)
                                .capture(false)
                                .addFilter(new JPEGSizeFilter(10 * 1024 * 1024))
                                .captureStrategy(
                                        new CaptureStrategy(false, "com.hkyc.shouxinteacher.ischool.provider"))
                                .maxSelectable(maxImgCount - (mImagePaths.size()))
                                .imageEngine(new GlideEngine())
                                .forResult(REQUEST_CODE_CHOOSE);
                    } else {
                        showWarningDialog(R.string.permission_storage);
                    }
                });
    }


    /**
     * 拍照, 目前只给出提示
     */
    protected void takePicture() { // 拍照
        rxPermissions
                .request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        // After the camera is granted, only a toast is shown; no capture screen is
                        // started.
                        ToastyUtil.showInfo("这里跳转拍照");
                    } else {
                        showWarningDialog(R.string.permission_camera);
                    }
                });
    }


    /**
     * 这里是关于video的操作
     */

    protected void setVideoClick() {

        mVideoView.setOnVideoListItemClickListener(() -> {
            // Playback is skipped when no path is attached to the tag.
            if (mVideoView.getTag() != null) {
                String videoPath = (String) mVideoView.getTag();
                IntentUtil.playVideo(this, Uri.fromFile(new File(videoPath)).toString());
            }
        });

        // 长按视频的item
        mVideoView.setOnVideoListItemLongClickListener(() -> {
            // 切换删除按钮的显示
            mVideoView.setRemoveButtonVisibility(mVideoView.getImageRemove().getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        });

        // 视屏删除图片的点击操作
        mVideoView.setOnRemoveVideoItemClickListener(() -> {
            // Clears the tag, hides the video, brings the grid back and re-enables the photo and
            // video buttons.
            mVideoView.setTag(null);
            mVideoView.setVisibility(View.GONE);
            mVideoView.setRemoveButtonVisibility(View.GONE);
            editInputTools(hasToolsString());
            mPhotoLayout.setVisibility(View.VISIBLE);
            videoShowCheck();
            couldRecording(true);
        });
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The path list is saved so chosen images survive recreation.
        outState.putSerializable(DATA_IMAGES, mImagePaths);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The restored list replaces the one initData created; the grid delegate reads the field,
        // so it picks up the new list.
        mImagePaths = (ArrayList<String>) savedInstanceState.getSerializable(DATA_IMAGES);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Null until initData has run; otherwise the grid is refilled from mImagePaths each time
        // the screen resumes.
        if (mPhotoLayout != null) {
            mPhotoLayout.setData(mImagePaths);
        }
        super.onResume();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 只处理成功返回且带有数据的结果
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE:
                    List<String> returnValue = Matisse.obtainPathResult(data);
                    if (returnValue != null) {
                        // New picks are appended to the existing list; onResume, which runs after
                        // this callback, pushes the list into the grid.
                        mImagePaths.addAll(returnValue);
                        updateAdapter();
                    }
                    break;
                case REQUEST_CODE_PREVIEW:
                    ArrayList<String> selectImages = data.getStringArrayListExtra("EXTRA_IMAGE_PATH");
                    // The preview returns the whole list, so it replaces the current one; a null
                    // extra leaves it empty.
                    mImagePaths.clear();
                    if (selectImages != null)
                        mImagePaths.addAll(selectImages);
                    mAdapter.setData(this, mImagePaths);
                    break;
                case REQUEST_CODE_SELECT_VIDEO: // 选择视屏
                    List<String> returnValue2 = Matisse.obtainPathResult(data);
                    // A chosen video clears all images before the video view is shown.
                    if (returnValue2.size()>0){
                        mImagePaths.clear();
                        mPhotoLayout.setData(mImagePaths);
                        showVideoView(returnValue2.get(0));
                    }
                    break;
                case EXTRA_CODE_RECODING: // 录制视屏
                    Bundle videoBundle = data.getExtras();
                    // The recording is accepted only when media_type is 1; its path is read from
                    // files_path.
                    if (1 == (videoBundle.getInt("media_type",0))){
                        mImagePaths.clear();
                        mPhotoLayout.setData(mImagePaths);
                        showVideoView((String) videoBundle.get("files_path"));
                    }
                    break;
            }
        }
    }

    private void updateAdapter() {
        mAdapter.setData(this,mImagePaths);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Opens the preview with the full list and the tapped index; the edited list returns under
        // REQUEST_CODE_PREVIEW.
        Intent intent = new Intent(this, NewImagePreviewActivity.class);
        intent.putStringArrayListExtra("EXTRA_IMAGE_PATH", mImagePaths);
        intent.putExtra("EXTRA_SELECTED_IMAGE_POSITION", position);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }
}
