/*
 * Builds and sends a topic made of text plus attachments. The attachments are either up to
 * maxImgCount pictures (nine by default), from the camera or an album picker, or a single video,
 * recorded or picked, plus an optional recorded audio file. initData must run first: it creates
 * the permission helper, the file and path lists and the image compressor, and wires the photo
 * grid and the video view. Results from the pickers, camera, recorder and preview all come back
 * through onActivityResult, which updates selImageList, the grid and the video view. The video
 * view's tag holds the chosen video path and is how every method tells whether a video is
 * attached. Sending runs tryDecodeSmallImg2 (compress into mFiles), then sendTopic (upload), then
 * createTopicAsync, and ends in the abstract sendTopicSuccess.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.nanchen.compresshelper.CompressHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.vincent.videocompressor.VideoCompress;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.mvp.module.sendTopic.preview.NewImagePreviewActivity;
import com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity;
import com.welnoto.ischool.util.FileUtils;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.JPEGSizeFilter;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.SoftInputMethodUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.LottieLoading;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.VideoListItemView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Abstract base for the send screens. Subclasses must implement sendTopicSuccess, call initData
 * with their grid, and may override the empty hooks showAudioLayout, editInputTools and
 * hasToolsString.
 */
public abstract class SendTopicBaseActivity extends ActivityBase {

    /**
     * Assigned only in initData; it is null before that, which is why onResume checks it.
     */
    private BGASortableNinePhotoLayout mPhotoLayout;
    /**
     * Rebuilt on every send: tryDecodeSmallImg2 clears it and adds compressed images or the video,
     * sendTopic appends the audio file, and after an upload completes the temporary entries are
     * deleted from disk.
     */
    protected List<File> mFiles;  //①压缩好即将要上传的文件
    /**
     * Set from the voice recorder's result. While it is non-null, the grid's check listener keeps
     * the video button disabled.
     */
    protected File mAudioFile;  // 需要上传的音频文件
    private CompressHelper mCompressor; //② 压缩工具类，压缩图片

    // 三个Textview的对象
    @BindView(R.id.send_topic_edit)
    protected EditText mEditText;
    @BindView(R.id.send_topic_pics)
    protected IconTextView mImagePics;
    @BindView(R.id.send_topic_photo)
    protected IconTextView mTakePhoto;
    @BindView(R.id.send_topic_video)
    protected IconTextView mSendTopicVideo;
    @BindView(R.id.send_topic_videoView)
    protected VideoListItemView mVideoView;

    // 正文内容
    protected String content;
    // 已选择的图片的集合
    protected ArrayList<String> selImageList;
    // 调用相机时，临时给图片用的uri
    protected Uri tempUri;

    private static final String TAG = "Test_SendTopicBase";
    /**
     * Counts images that could not be compressed, and null bitmaps in saveBitmapFile. It is reset
     * at the start of each send and reported only after the topic is created.
     */
    private int errorNum = 0;
    private boolean isShowDelete = false;
    /**
     * This class only ever sets it back to true, in every upload and create-topic callback,
     * whether that callback reports success or failure.
     */
    protected boolean isClicked = true;
    /**
     * Read in createTopicAsync: only when this is true is the send time passed through
     * TimeUtils.getCorrectTime.
     */
    protected boolean isNowSend = false;
    /**
     * Filled by getDataFromSms from the "sms_time" extra.
     */
    protected String msgSendTime = "";

    /**
     * Filled by getDataFromSms from the "sms_type" extra.
     */
    protected int signType;

    /**
     * The request codes must stay distinct because onActivityResult routes on them alone. A
     * request code of 50 is handled separately from these.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    private static final int REQUEST_CODE_PREVIEW = 24;
    private static final int REQUEST_CODE_SELECT_VIDEO = 26;
    protected static final int REQUEST_CODE_RECORD = 27;
    /**
     * Handed to CameraActivity.startOnlyVideo, so the recorder's result comes back under this
     * code.
     */
    public static final int EXTRA_CODE_RECODING = 25;
    // 显示deletelayout与否。
    protected boolean isShowImage = false;
    // 重要数据，给photolayout保存数据用的
    private static final String DATA_IMAGES = "data_images";
    /**
     * Saving tempUri under this key lets a camera result still find its image after the activity
     * is recreated.
     */
    private static final String SAVE_STATE_TEMP_URI = "tempuri";
    /**
     * Created in initData. Every permission request in this class goes through it, and each
     * request's result arrives asynchronously in its subscribe callback.
     */
    protected RxPermissions rxPermissions;

    /**
     * Caps the album picker, which may select only the remaining slots. For example, with 4 images
     * chosen and the default 9, maxSelectable is 9 - 4 = 5.
     */
    protected int maxImgCount = 9;

    //是否需要进行视频压缩
    protected boolean needCompressVideo = true;

    /**
     * Enables or greys out the video button. Any selected image forces it disabled whatever the
     * argument: couldRecording(true) with 2 images still leaves the button grey and unclickable.
     */
    protected void couldRecording(boolean isEnable){
        if (selImageList != null && selImageList.size() > 0) {
            isEnable = false;
        }
        if (isEnable) {
            mSendTopicVideo.setTextColor(getResourceColor(R.color.send_topic_black));
        } else {
            mSendTopicVideo.setTextColor(getResourceColor(R.color.gray3));
        }
        mSendTopicVideo.setClickable(isEnable);
    }

    /**
     * The counterpart to couldRecording, for the album and camera buttons. They are enabled
     * exactly when the video view is not visible.
     */
    protected void videoShowCheck() {
        // 确保图片和视频只能发一种
        if (! (mVideoView.getVisibility() == View.VISIBLE)) {
            // 如果没有视频，就允许图片和拍照
            mImagePics.setTextColor(getResourceColor(R.color.send_topic_black));
            mTakePhoto.setTextColor(getResourceColor(R.color.send_topic_black));
            mImagePics.setClickable(true);
            mTakePhoto.setClickable(true);
        }  else {
            // 如果有了视频，就不允许再发图片和拍照
            mImagePics.setTextColor(getResourceColor(R.color.gray3));
            mTakePhoto.setTextColor(getResourceColor(R.color.gray3));
            mImagePics.setClickable(false);
            mTakePhoto.setClickable(false);
        }
    }

    /**
     * Switches the form into video mode. The grid is hidden, the video view is shown with a
     * full-screen-kind thumbnail, and the path is stored as the view's tag, which the send and
     * remove code read later.
     */
    protected void showVideoView(String videoPath) {
        if (mPhotoLayout.getVisibility() == View.VISIBLE) {
            mPhotoLayout.setVisibility(View.GONE);
        }
        if (mVideoView.getVisibility() != View.VISIBLE) {
            mVideoView.setVisibility(View.VISIBLE);
        }
        Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        mVideoView.setVideo(videoBitmap);
        mVideoView.setTag(videoPath);
        // This must come after the visibility change, because it reads that visibility to grey out
        // the image buttons.
        videoShowCheck();
    }

    /**
     * Must run before any other method here, since it creates rxPermissions, mFiles, selImageList
     * and mCompressor. The grid is set up to allow deletion but no add button and no dragging.
     */
    protected void initData(final BGASortableNinePhotoLayout mPhotoLayout, final Activity activity) {
        rxPermissions = new RxPermissions(this);
        mFiles = new ArrayList<>();
        selImageList = new ArrayList<>();
        this.mPhotoLayout = mPhotoLayout;
        // 只能是9张
        mPhotoLayout.setMaxItemCount(9);
        mPhotoLayout.setEditable(true);
        mPhotoLayout.setPlusEnable(false);
        mPhotoLayout.setSortable(false);
        mPhotoLayout.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // Hands the whole list and the tapped index to the preview. Its
                // REQUEST_CODE_PREVIEW result replaces selImageList.
                Intent intent = new Intent(SendTopicBaseActivity.this, NewImagePreviewActivity.class);
                intent.putStringArrayListExtra("EXTRA_IMAGE_PATH", selImageList);
                intent.putExtra("EXTRA_SELECTED_IMAGE_POSITION", position);
                startActivityForResult(intent, REQUEST_CODE_PREVIEW);
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // The grid shows selImageList, so the tapped position indexes the same list.
                // setData then redraws the grid from the shortened list.
                selImageList.remove(position);
                isShowDelete = !isShowDelete;
                mPhotoLayout.setData(selImageList);
            }

            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
            }

            @Override
            public void onLongClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
            }
        });
        // The video button is enabled only when there are no images, no video tag, isShowImage is
        // false and no audio file is attached. This runs whenever the grid invokes its check
        // listener.
        mPhotoLayout.setCheckDataListener(() -> couldRecording(selImageList.size() == 0 && mVideoView.getTag() == null
                                                        && !isShowImage && mAudioFile == null));
        // Wires tap, long-press and remove on the video view. The remove handler uses
        // mPhotoLayout, which was assigned just above.
        setVideoClick();
        // 每一次新建Activity，初始化为null
        mVideoView.setTag(null);
        /**
         * ②初始化一个用于压缩图片的Compressor的实例，并利用Builder设置参数：
         *  最大宽度:1040px，  最大高度: 1040px，压缩质量：80，压缩后的路径：...app（必须）
         */
        mCompressor = new CompressHelper.Builder(this)
                .setMaxWidth(1040)
                .setMaxHeight(1040)
                .setQuality(80)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(FileUtils.getDir(App.getAppContext()))
                .build();
    }
    /**
     * Stops at 9 images before showing the dialog. In the dialog, position 0 opens the camera and
     * position 1 opens the album.
     */
    protected void photoClick(final Activity activity) {
        if (this.selImageList.size() >= 9) {
            ToastyUtil.showError("最多只能选择9张照片！");
            return;
        }
        List<String> mList = new ArrayList<>();
        mList.add(ResourceHelper.getString(R.string.take_photos));
        mList.add(ResourceHelper.getString(R.string.choose_photos));
        showDialog((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    takePicture(activity);
                    break;
                case 1:
                    selectPhotoFromAlbum();
                    break;
                default:
                    break;
            }
        }, mList);
    }

    /**
     *  调用相机拍摄
     */
  protected void  takePicture(final Activity activity) {
        // After CAMERA is granted, the returned Uri is kept in tempUri. The request-50 branch of
        // onActivityResult turns it into a file path, and onSaveInstanceState preserves it.
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        // tempUri 是个uri，指向目标文件
                        tempUri = PhotoUtil.camera(activity);
                    } else {
                        showWarningDialog(R.string.permission_camera);
                    }
                });
    }

  /**
   * The dialog is always built but shown only when canUpdateUI() is true. The returned instance is
   * ignored by both callers.
   */
  private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
      SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
      if (canUpdateUI()) {
          dialog.show();
      }
      return dialog;
  }

  protected void selectPhotoFromAlbum() {
        // The image limit is checked again inside the callback, because the permission result
        // arrives later.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        if (maxImgCount <= selImageList.size()) {
                            ToastyUtil.showError("最多只能选择9张图片！");
                            return ;
                        }
                        KeyboardUtils.hideSoftInput(SendTopicBaseActivity.this);
                        // Only JPEG and PNG are offered, in-picker capture is off, and the size
                        // filter receives 1024 * 1024 * 10 = 10,485,760. The picked URIs come back
                        // under REQUEST_CODE_CHOOSE.
                        Matisse.from(SendTopicBaseActivity.this)
                                .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))
                                .countable(true)
                                .capture(false)
                                .addFilter(new JPEGSizeFilter(1024 * 1024 * 10) )
                                .captureStrategy(new CaptureStrategy(false, "com.hkyc.shouxinteacher.ischool.provider"))
                                .maxSelectable(maxImgCount - selImageList.size())
                                .imageEngine(new GlideEngine())
                                .forResult(REQUEST_CODE_CHOOSE);
                    } else {
                        showWarningDialog(R.string.permission_storage);
                    }
                });
    }

    /**
     * 语音按钮点击
     */
    protected void voiceClick(int maxDuration, boolean isContinue) {
        // Passes maxDuration as "type" and isContinue as "flag". The recorder's file and duration
        // come back under REQUEST_CODE_RECORD.
        Intent intent = new Intent(SendTopicBaseActivity.this, VoiceHomeworkActivity.class);
        intent.putExtra("type", maxDuration);
        intent.putExtra("flag", isContinue);
        startActivityForResult(intent, REQUEST_CODE_RECORD);
    }

    /**
     * Same two-option dialog as photoClick: position 0 records a new video, position 1 picks one
     * from the album.
     */
    protected void videoClick() {
        List<String> mList = new ArrayList<>();
        mList.add("拍摄");
        mList.add(ResourceHelper.getString(R.string.choose_photos));
        showDialog((parent, view, position, id) -> {
            switch (position){
                case 0:
                    getVideoByRecoding();
                    break;
                case 1:
                    getVideoFromAlbum();
                    break;
                default:
                    break;
            }
        }, mList);
    }

    @SuppressLint("CheckResult")
    private void getVideoFromAlbum(){
        // Offers only videos and allows one selection, returned under REQUEST_CODE_SELECT_VIDEO.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        if (maxImgCount <= selImageList.size()) {
                            ToastyUtil.showError("最多只能选择9张图片！");
                            return ;
                        }
                        KeyboardUtils.hideSoftInput(SendTopicBaseActivity.this);
                        Matisse.from(SendTopicBaseActivity.this)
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

    @SuppressLint("CheckResult")
    private void getVideoByRecoding() {
        // RxPermissions emits true for several permissions only when all of them are granted, so
        // both the camera and the microphone are required.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(granted -> {
                    if (granted) {
                        SoftInputMethodUtil.HideSoftInput(mEditText.getWindowToken());
                        // Hides the keyboard, then opens the video-only camera. Its result is
                        // handled in the EXTRA_CODE_RECODING branch.
                        CameraActivity.startOnlyVideo(this, EXTRA_CODE_RECODING);
                    } else {
                        showWarningDialog(R.string.permission_camera_audio);
                    }
                });
    }

    /**
     * Takes a string resource id and is used for denied permissions. showAlertDialog below does
     * the same with a ready-made string.
     */
    public void showWarningDialog(int id) {
        new AlertDialog(SendTopicBaseActivity.this)
                .builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(getString(id))
                .setPositiveButton("好的", view -> {
                })
                .show();
    }

    protected void showAlertDialog(String alertString) {
        new AlertDialog(SendTopicBaseActivity.this)
                .builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(alertString)
                .setPositiveButton("好的", view -> {
                })
                .show();
    }

    /**
     * Chooses the unit by taking the base-1024 logarithm and truncating it. For 1536 bytes:
     * log10(1536)/log10(1024) ≈ 1.06, which truncates to 1, and 1536/1024 = 1.5 gives "1.5 KB".
     * For 1000 bytes the group is 0, giving "1,000 B". Sizes of zero or less return "0" with no
     * unit.
     */
    public static String getReadableFileSize(long size) {
        if(size <= 0)
            return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int)(Math.log10(size) / Math.log10(1024));
        // 最多保留一位小数，如：104.5
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        return decimalFormat.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @SuppressLint("CheckResult")
    protected void tryDecodeSmallImg2(final List<Long> groupId, final int topicType, final int master_s_blogType,
                                      final String title, final String content, final String tags, boolean evaluate,
                                      boolean setElite, long topicTileId, long topicTypeId, int smsType, String msgSendTime,
                                      HashMap<Long, List<Long>> checkedMap){

        // Clearing both first keeps files and failure counts from an earlier attempt out of this
        // upload.
        mFiles.clear();
        errorNum = 0;
        // The video path is taken only when the view is visible and has a tag. Otherwise the
        // images are compressed, even if the list is empty.
        if (mVideoView.getVisibility() == View.VISIBLE && mVideoView.getTag() != null) {
            // Recorded videos set needCompressVideo to false, so they are uploaded as they are,
            // straight away.
            if (!needCompressVideo){
                showLoading(this);
                mFiles.add(new File((String) mVideoView.getTag()));
                sendTopic(groupId, topicType, master_s_blogType, title, content, tags, evaluate, setElite,
                        topicTileId, topicTypeId, smsType, msgSendTime, checkedMap);
                return;
            }
            //视频压缩
            final String destPath = LocalStorageHelper.createTempFile(".mp4").getAbsolutePath();
            // Compression is asynchronous, and the callbacks drive the rest of the send. onStart
            // shows progress, onSuccess uploads the compressed copy, and onFail falls back to the
            // original file.
            VideoCompress.compressVideoMedium((String) mVideoView.getTag(), destPath, new VideoCompress.CompressListener() {
                // A new progress dialog is created for each compression run and dismissed on
                // success or failure.
                LottieLoading loading = new LottieLoading(R.string.video_loading_text);

                /*压缩进度*/
                private void showDownloadDialog() {
                    // The dialog is only shown while the window's decor view is on screen.
                    Dialog downLoadDialog = loading.showLoading(SendTopicBaseActivity.this, R.raw.video_loading);
                    if (getWindow().getDecorView().isShown()) {
                        downLoadDialog.show();
                    }
                }

                @Override
                public void onStart(){
                    showDownloadDialog();
                }

                @Override public void onSuccess(){
                    loading.dismiss();
                    showLoading(SendTopicBaseActivity.this);
                    ToastyUtil.showInfo("视频压缩成功，正在上传");
                    // Upload continues with the compressed file; the progress dialog is swapped
                    // for the ordinary loading indicator first.
                    mFiles.add(new File(destPath));
                    sendTopic(groupId, topicType, master_s_blogType, title, content, tags, evaluate, setElite,
                            topicTileId, topicTypeId, smsType, msgSendTime, checkedMap);
                }

                @Override public void onFail(){
                    loading.dismiss();
                    showLoading(SendTopicBaseActivity.this);
                    ToastyUtil.showWarning("视频压缩失败，正在上传原视频");
                    // The original file is uploaded instead. The cleanup in sendTopic recognises
                    // the tagged path and leaves it on disk.
                    mFiles.add(new File((String)mVideoView.getTag()));
                    sendTopic(groupId, topicType, master_s_blogType, title, content, tags, evaluate, setElite,
                            topicTileId, topicTypeId, smsType, msgSendTime, checkedMap);
                }

                // Forwards each compression percentage to the progress dialog.
                @Override public void onProgress(float percent){
                    loading.updateProgress(percent);
                }
            });
        } else {
            // 不是视频，将图片放入mFiles集合中。
            showLoading(this);

            // Images are compressed one at a time on the calling thread, and a failure skips only
            // that image. For example, 3 images with one failing leave 2 files in mFiles and
            // errorNum at 1, and the later success toast reports "1张" failed.
            for (int i = 0; i < selImageList.size(); i++) {
                String path = selImageList.get(i);
                File compressedImage;
                File originFile = new File(path);

                /**
                 *  ③调用getReadableFileSize方法获取压缩前的图片大小
                 *  调用mCompressor的compressToFile方法进行压缩，传入originFile这个文件
                 *  获取压缩后的图片大小，再放入集合
                 */
                try {
                    // Each image is scaled to fit 1040×1040 and re-encoded as JPEG at quality 80
                    // into the app directory, using the settings from initData.
                    compressedImage = mCompressor.compressToFile(originFile);
                    LogUtils.a(TAG, String.format(Locale.CHINA, "第%d张，压缩前Size : %s", i, getReadableFileSize(originFile.length())));
                    LogUtils.a(TAG, String.format(Locale.CHINA, "第%d张，压缩后Size : %s", i, getReadableFileSize(compressedImage.length())));
                    mFiles.add(compressedImage);

                } catch (final Exception e) {
                    e.printStackTrace();
                    errorNum++;
                }
            }
            // Called even when every image failed or none were chosen. sendTopic then creates the
            // topic without attachments, unless an audio file is present.
            sendTopic(groupId, topicType, master_s_blogType, title, content, tags, evaluate, setElite, topicTileId,
                    topicTypeId, smsType, msgSendTime, checkedMap);
        }
    }

    /**
     * 发送话题，传统的图片集合文件上传
     */
    protected void sendTopic(final List<Long> groupId, final int topicType, final int master_s_blogType, final String title,
                             final String content, final String tags, boolean evaluate, boolean setElite,
                             long topicTileId, long topicTypeId, int smsType, String msgSendTime,
                             HashMap<Long, List<Long>> checkedMap) {

        Log.e(TAG, "需要上传图片的集合size:" + mFiles.size());

        // The audio goes into the same upload batch, after the images or video.
        if (mAudioFile != null) mFiles.add(mAudioFile);
        // With nothing to upload, the topic is created directly with a null attachment array.
        if (mFiles.size() == 0) {
            createTopicAsync(groupId, topicType, master_s_blogType, title, content, null, tags, evaluate, setElite,
                    topicTileId, topicTypeId, smsType, msgSendTime, checkedMap);
        } else {
            // The callbacks below either stop the send or pass the server's attachment results to
            // createTopicAsync.
            AppService.getInstance().uploadAttachAsync(mFiles, new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {
                @Override
                public void onError(ErrorInfo info) {
                    // On failure no topic is created and the loading indicator stops. The
                    // temporary files stay on disk, because deletion happens only in onComplete.
                    isClicked = true;
                    ToastyUtil.showError("上传文件失败:" + info.error.getMessage());
                    stopLoading();
                }

                @Override
                public void onComplete(ApiDataResult<UploadAttachResult[]> uploadAttachResultApiDataResult) {
                    isClicked = true;
                    // A missing result or missing data still creates the topic, just without
                    // attachments, after showing the error.
                    if (uploadAttachResultApiDataResult == null || uploadAttachResultApiDataResult.data == null) {
                        ToastyUtil.showError("上传文件失败!");
                        createTopicAsync(groupId, topicType, master_s_blogType, title, content, null, tags,
                                evaluate, setElite, topicTileId, topicTypeId, smsType, msgSendTime, checkedMap);
                    } else {
                        Log.e(TAG, "文件上传成功");
                        createTopicAsync(groupId, topicType, master_s_blogType, title, content, uploadAttachResultApiDataResult.data,
                                tags, evaluate, setElite, topicTileId, topicTypeId, smsType, msgSendTime,checkedMap);
                    }
                    // 删除压缩后暂存的文件。
                    for (File file : mFiles) {
                        // This cleanup runs only in onComplete, after createTopicAsync has been
                        // started. It deletes the entries in mFiles except the audio file and
                        // the selected video file, which stay available for another send.
                        if (file.equals(mAudioFile) || (mVideoView.getTag() != null
                                && file.equals(new File((String) mVideoView.getTag())))) {
                            // Skipping these two keeps the recorded audio and the user's selected
                            // video on disk.
                            continue;
                        }
                        // Deletes the compressed images and the temporary compressed video.
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

            });
        }
    }

    /**
     * 异步创建话题
     */
    protected void createTopicAsync(List<Long> groupId, int topicType, int master_s_blogType, String title,
                                    String content, UploadAttachResult[] attachUrlArray,
                                    String tags, boolean evaluate, boolean setElite, long topicTileId, long topicTypeId,
                                    int smsType, String msgSendTime, HashMap<Long, List<Long>> checkedMap) {

        // Converting null to an empty list means the service always receives a list.
        List<UploadAttachResult> attachUrls;
        if (attachUrlArray != null)
            attachUrls = Arrays.asList(attachUrlArray);
        else
            attachUrls = new ArrayList<>();
        String showTime = msgSendTime;
        // The time is converted only when isNowSend is true and a time is set. Otherwise
        // msgSendTime is passed unchanged, which is the empty string unless getDataFromSms ran.
        if (isNowSend && msgSendTime != null) {
            showTime = TimeUtils.getCorrectTime(msgSendTime);
        }
        AppService.getInstance().createTopicAsync(groupId, topicType, master_s_blogType,
                title, content, attachUrls, tags, evaluate, setElite, topicTileId, topicTypeId, smsType, showTime,
                checkedMap, new IAsyncCallback<ApiDataResult<CreateTopicResult>>() {

                    @Override
                    public void onError(ErrorInfo info) {
                        isClicked = true;
                        ToastyUtil.showError("异常，发送话题失败：" + info.error.getMessage());
                        stopLoading();
                    }

                    @Override
                    public void onComplete(ApiDataResult<CreateTopicResult> createTopicResultApiDataResult) {
                        isClicked = true;
                        // Success requires a non-null result, non-null data and resultCode 0. On
                        // success the loading indicator is left for sendTopicSuccess to deal with.
                        if (createTopicResultApiDataResult != null && createTopicResultApiDataResult.data != null && createTopicResultApiDataResult.resultCode == 0) {
                            // Compression failures are not fatal. They are only reported here,
                            // once the topic exists.
                            if (errorNum != 0)
                                ToastyUtil.showWarning("话题发送成功，但有" + errorNum + "张图片上传失败！");
                            Log.e(TAG, "onComplete: 话题发送成功！");
                            sendTopicSuccess(createTopicResultApiDataResult.data.topicid);
                        } else {
                            // Shows the server's message when there is a result; a null result
                            // gets a generic error. Either way the loading indicator stops.
                            if (createTopicResultApiDataResult != null)
                                ToastyUtil.showError("发送话题失败：" + createTopicResultApiDataResult.resultMsg);
                            else
                                ToastyUtil.showError("发送话题失败,未知错误！");
                            stopLoading();
                        }

                    }
                });
    }

    protected void setVideoClick() {
        // 给videoListview设置点击监听
        mVideoView.setOnVideoListItemClickListener(() -> {
            if (mVideoView.getTag() != null) {
                String mVideoPath = (String) mVideoView.getTag();
                IntentUtil.playVideo(SendTopicBaseActivity.this, Uri.fromFile(new File(mVideoPath)).toString());
            }
        });
        mVideoView.setOnVideoListItemLongClickListener(() -> {
            // Each long-press flips the remove button between GONE and VISIBLE.
            mVideoView.setRemoveButtonVisibility(mVideoView.getImageRemove().getVisibility() == View.GONE ?
                    View.VISIBLE : View.GONE);
        });
        mVideoView.setOnRemoveVideoItemClickListener(() -> {
            // 先设置tag为null，然后设置不显示，以及不显示删除按钮。
            mVideoView.setTag(null);
            // The tag is cleared before anything else, so videoShowCheck, the grid's check
            // listener and the next send all see no video.
            mVideoView.setVisibility(View.GONE);
            mVideoView.setRemoveButtonVisibility(View.GONE);

            // Calls the subclass hooks. With the defaults, editInputTools receives false and does
            // nothing.
            editInputTools(hasToolsString());
            mPhotoLayout.setVisibility(View.VISIBLE);
            videoShowCheck();
            // Re-enables the video button. couldRecording still keeps it off if any images are
            // selected.
            couldRecording(true);
        });

    }

  /**
   * Writes the bitmap as JPEG at quality 100 to outFileName and adds the file to mFiles. A null
   * bitmap counts toward errorNum; an IOException is only logged and is not counted.
   */
  protected void saveBitmapFile(Bitmap bitmap, String outFileName) {
        if (bitmap == null) {
            errorNum++;
            return;
        }
        Log.e(TAG, "文件路径:" + outFileName);
        File file = new File(outFileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            mFiles.add(file);
            Log.e(TAG, "图片压缩后大小：" + (file.length() / 1024) + "KB");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "失败：" + e.getMessage());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the selected paths and the pending camera Uri, so a camera result can still be
        // matched after the activity is recreated.
        outState.putSerializable(DATA_IMAGES, selImageList);
        outState.putParcelable(SAVE_STATE_TEMP_URI, tempUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores both. onResume then pushes the restored list into the grid.
        selImageList = (ArrayList<String>) savedInstanceState.getSerializable(DATA_IMAGES);
        tempUri = savedInstanceState.getParcelable(SAVE_STATE_TEMP_URI);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Refreshes the grid from selImageList each time the screen resumes. The null check covers
        // the case where initData has not run yet.
        if (mPhotoLayout != null) {
            mPhotoLayout.setData(selImageList);
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        // This result is read from tempUri rather than the Intent, so it is handled before the
        // null check on data.
        if (50 == requestCode) {
            if (tempUri == null) {
                return;
            } else {
                String imgFilePath = PhotoUtil.getImageUrlFromActivityResult(this, tempUri);
                selImageList.add(imgFilePath);
                mPhotoLayout.setData(selImageList);
            }
        }
        // Every branch below reads the Intent, so a result without one stops here.
        if (data == null) {
            return;
        }
        List<Uri> mSelected;
        List<String> paths = new ArrayList<>();
        Bundle extras;
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE:
                // Each returned URI is turned into an upload path by FileUtils and appended to the
                // existing selection.
                mSelected = Matisse.obtainResult(data);
                if (mSelected == null) {
                    return;
                }
                for (Uri uri : mSelected) {
                    paths.add(FileUtils.getImageUploadPath(this, uri));
                }
                if (!paths.isEmpty()) {
                    selImageList.addAll(paths);
                    mPhotoLayout.setData(selImageList);
                }
                break;
            // Expects the result to carry extras with "media_type" and "files_path". Only
            // media_type 1 switches to video mode, and it clears the images because a post carries
            // one kind of media.
            case EXTRA_CODE_RECODING:
                extras = data.getExtras();
                // 媒体类型 1 表示视频
                if (1 == extras.getInt("media_type", 0)) {
                    selImageList.clear();
                    mPhotoLayout.setData(selImageList);
                    showVideoView((String) extras.get("files_path"));
                    // 录制的视频不需要压缩
                    needCompressVideo = false;
                }
                break;
            // The picker allows one video, so only the first path is used. It is marked for
            // compression before upload.
            case REQUEST_CODE_SELECT_VIDEO:
                mSelected = Matisse.obtainResult(data);
                if (mSelected == null) {
                    return;
                }
                for (Uri uri : mSelected) {
                    paths.add(FileUtils.getVideoUploadPath(this, uri));
                }
                if (!paths.isEmpty()) {
                    selImageList.clear();
                    mPhotoLayout.setData(selImageList);
                    showVideoView(paths.get(0));
                    // 选择的视频需要压缩
                    needCompressVideo = true;
                }
                break;
            // Stores the recorded file and passes its duration text to the showAudioLayout hook.
            // The file is uploaded with the next send.
            case REQUEST_CODE_RECORD:
                extras = data.getExtras();
                if (extras == null) return;

                //获取录制好的语音文件
                mAudioFile = (File) extras.getSerializable("com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity.RESULT_AUDIO");
                //获取录制的语音文件时长
                String duration = extras.getString("com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity.RESULT_TIME");
                showAudioLayout(duration);
                break;

            case REQUEST_CODE_PREVIEW:
                // The preview returns the edited list, which replaces the current one. A missing
                // list leaves no images.
                ArrayList<String> paths_lists = data.getStringArrayListExtra("EXTRA_IMAGE_PATH");
                selImageList.clear();
                if (paths_lists != null) {
                    selImageList.addAll(paths_lists);
                }
                mPhotoLayout.setData(selImageList);
                break;
            default:
                break;
        }



    }

    /**
     * Hook called after a voice recording comes back; empty here.
     */
    protected void showAudioLayout(String duration) {

    }

    /**
     * Called only after topic creation returns data with resultCode 0, with the new topic id. The
     * base class leaves the loading indicator running in this case.
     */
    protected abstract void sendTopicSuccess(long topicId);

    /**
     * These values are only stored here. isNowSend is used later by createTopicAsync to decide
     * whether the send time is converted.
     */
    protected void getDataFromSms(Intent intent) {
        // Reads "sms_type", "sms_time" and "sms_time_type" from SmsSettingActivity's result. Only
        // the last has a default (false). The Intent must carry extras.
        signType = intent.getExtras().getInt("sms_type");
        msgSendTime = intent.getExtras().getString("sms_time");
        isNowSend = intent.getExtras().getBoolean("sms_time_type", false);
    }
    /**
     * Hook called when the video is removed, with the value of hasToolsString(); empty here.
     */
    protected void editInputTools(boolean isShow) {
    }
    /**
     * Default for the hook above; subclasses may override it.
     */
    protected boolean hasToolsString() {
        return false;
    }

}
