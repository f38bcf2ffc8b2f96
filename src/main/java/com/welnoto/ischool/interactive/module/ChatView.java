/*
 * Sends chat from the class screen to the address in metadata.url, as text, held-to-record voice,
 * or an image from the camera or a picked picture. The constructor builds the input bar and the
 * hidden attach row in code. initModule(activity, metadata) must supply the activity that starts
 * the camera and gallery. setSendVoiceListenter must be called before any recording, because every
 * popup call goes through it. sendImageMsg is public and sends whatever uri mTempUri holds. Voice
 * goes through AmrRecorder, and onComplete decides whether to discard or send by reading
 * mWantToCancel.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.interactive.model.Message;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.ChatMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.ChangeLiveVideoSizeEvent;
import com.welnoto.ischool.interactive.model.message.inner.ChangePlaybackVideoSizeEvent;
import com.welnoto.ischool.interactive.model.message.inner.HideAttachEvent;
import com.welnoto.ischool.interactive.model.message.inner.ShowAttachEvent;
import com.welnoto.ischool.media.AmrRecorder;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.UnitUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课堂聊天输入：文字、按住说话的语音、拍照（requestCode 50）或相册（60）的图片，发到 metadata.url；
 * 发出的消息由课堂的消息通道回到聊天列表。
 */
public class ChatView extends LinearLayout implements Module, AmrRecorder.RecorderListener {
    public static final int REQUEST_CAMERA = 50;
    public static final int REQUEST_GALLERY = 60;
    /**
     * Passed to AmrRecorder.startRecord as the recording limit.
     */
    private static final int MAX_VOICE_SECONDS = 60;

    /** 录音提示由宿主界面显示 */
    public interface SendVoiceListenter {
        void showWantToCancelPopup();

        void showRecordingPopup();

        void hidePopup();

        void updateVoiceLevel(int level);

        void showTooShortPopup();
    }

    public ModuleCore mModuleCore = null;
    private Activity mActivity;
    private String mUrl;
    private Uri mTempUri;
    private ScrollView mScrollView;
    private SendVoiceListenter mSendVoiceListenter;
    private final EditText mInput;
    private final Button mVoiceButton;
    private final LinearLayout mAttachLayout;
    /**
     * Non-null from ACTION_DOWN until onComplete clears it; ACTION_UP and destroyModule stop it
     * only if it is present.
     */
    private AmrRecorder mRecorder;
    private File mVoiceFile;
    /**
     * True while the finger is above the cancel line, or after a cancel gesture or a teardown;
     * onComplete discards the clip when it is set.
     */
    private boolean mWantToCancel;

    public ChatView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        final Button mode = button("语音");
        mInput = new EditText(context);
        mVoiceButton = button("按住 说话");
        mVoiceButton.setVisibility(GONE);
        Button more = button("+");
        Button send = button("发送");
        bar.addView(mode);
        // mInput and mVoiceButton share the weighted middle slot, and only one of them is visible
        // at a time.
        bar.addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mVoiceButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(more);
        bar.addView(send);
        mAttachLayout = new LinearLayout(context);
        mAttachLayout.setVisibility(GONE);
        Button camera = button("拍照");
        Button gallery = button("相册");
        mAttachLayout.addView(camera);
        mAttachLayout.addView(gallery);
        addView(bar);
        addView(mAttachLayout);

        mode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // voice is true when the voice button is hidden now, so the tap switches to voice
                // mode and the label then offers the keyboard.
                boolean voice = mVoiceButton.getVisibility() != VISIBLE;
                mVoiceButton.setVisibility(voice ? VISIBLE : GONE);
                mInput.setVisibility(voice ? GONE : VISIBLE);
                mode.setText(voice ? "键盘" : "语音");
            }
        });
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMsg();
            }
        });
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShowAttachEvent is posted only when the row opens, not when it closes.
                if (mAttachLayout.getVisibility() == VISIBLE) {
                    mAttachLayout.setVisibility(GONE);
                } else {
                    mAttachLayout.setVisibility(VISIBLE);
                    EventBus.getDefault().post(new ShowAttachEvent());
                }
            }
        });
        camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = LocalStorageHelper.createTempFile(".jpg");
                // If no temp file can be made, the camera is not opened.
                if (file == null) {
                    return;
                }
                // Kept in mTempUri so that sendImageMsg can find the captured photo after the
                // camera returns.
                mTempUri = Uri.fromFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempUri);
                mActivity.startActivityForResult(intent, REQUEST_CAMERA);
            }
        });
        gallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                mActivity.startActivityForResult(intent, REQUEST_GALLERY);
            }
        });
        // 输入时把全屏的视频缩小，免得挡住输入框
        mInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EventBus.getDefault().post(new ChangeLiveVideoSizeEvent());
                    EventBus.getDefault().post(new ChangePlaybackVideoSizeEvent());
                    // The scroll view is optional; without setScrollView nothing scrolls.
                    if (mScrollView != null) {
                        mScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }
            }
        });
        mVoiceButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onVoiceTouch(event);
            }
        });
    }

    private Button button(String text) {
        Button b = new Button(getContext());
        b.setText(text);
        return b;
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // Module type 256 with the metadata's filter; registration is needed for onHideAttach.
        mModuleCore = new ModuleCore(256L, metadata.message_filter);
        mUrl = metadata.url;
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        if (mRecorder != null) {
            // Marking cancel first makes onComplete, if it follows, delete the clip instead of
            // sending it.
            mWantToCancel = true;
            mRecorder.stopRecord();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideAttach(HideAttachEvent event) {
        mAttachLayout.setVisibility(GONE);
    }

    public void setSendVoiceListenter(SendVoiceListenter listener) {
        mSendVoiceListenter = listener;
    }

    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    public void setTempUri(Uri uri) {
        mTempUri = uri;
    }

    public Uri getTempUri() {
        return mTempUri;
    }

    private void sendTextMsg() {
        final String text = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The input is cleared only after the server accepts the text, so a failed message stays
        // in the box for another try.
        send(ChatMessageEvent.CONTENT_TEXT, text, 0, null, new Runnable() {
            @Override
            public void run() {
                mInput.setText("");
            }
        });
    }

    public void sendImageMsg() {
        Uri uri = mTempUri;
        // Cleared before copying, so a uri is sent at most once; it is the camera output or
        // whatever setTempUri stored.
        mTempUri = null;
        File file = copyToFile(uri);
        if (file != null) {
            send(ChatMessageEvent.CONTENT_IMAGE, "", 0, file, null);
        }
    }

    /** 恢复后补发图片；位置由课堂的消息通道给出，这里同 sendImageMsg() */
    public void sendImageMsg(long pos) {
        sendImageMsg();
    }

    /** 拍照的文件或相册的内容复制成一个临时文件 */
    private File copyToFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri, as the camera path produces, is sent in place without copying; other
        // schemes, such as content uris, are copied.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File file = LocalStorageHelper.createTempFile(".jpg");
        // Any failure while opening or copying, including a null temp file or stream, falls to the
        // catch, which removes the partial file and shows a toast.
        try (InputStream in = getContext().getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            if (file != null) {
                file.delete();
            }
            Toast.makeText(getContext(), "发送失败", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    private void send(int contentType, String content, int duration, File file, final Runnable onSent) {
        AppService.getInstance().sendInteractiveChatAsync(mUrl, contentType, content, duration, file, new AsyncCallbackWrapper<ApiDataResult<Message>>() {
            @Override
            public void onComplete(ApiDataResult<Message> result) {
                // A non-zero resultCode is a server refusal: its message is toasted and onSent is
                // skipped.
                if (result.resultCode != 0) {
                    Toast.makeText(getContext(), result.resultMsg, Toast.LENGTH_SHORT).show();
                } else if (onSent != null) {
                    onSent.run();
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                // Network or call errors get a generic toast; onSent never runs.
                Toast.makeText(getContext(), "发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ---------------------------------------------------------------- 语音：按住录音，上滑取消

    private boolean onVoiceTouch(MotionEvent event) {
        // y is relative to the button, so negative values are above it. If dip2px(50) returns 150,
        // y = -200 counts as cancel and y = -100 does not.
        boolean cancel = event.getY() < -UnitUtil.dip2px(50);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mVoiceFile = LocalStorageHelper.createChatAudioFile("interactive");
                // Without an audio file the touch is still consumed, but no recorder is created,
                // so nothing records.
                if (mVoiceFile == null) {
                    return true;
                }
                mWantToCancel = false;
                mRecorder = new AmrRecorder();
                mRecorder.setRecorderListener(this);
                mRecorder.startRecord(mVoiceFile.getPath(), MAX_VOICE_SECONDS);
                popup().showRecordingPopup();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The popup changes only when the finger crosses the cancel line, not on every
                // move.
                if (cancel != mWantToCancel) {
                    mWantToCancel = cancel;
                    if (cancel) {
                        popup().showWantToCancelPopup();
                    } else {
                        popup().showRecordingPopup();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL always discards; ACTION_UP discards only above the cancel line.
                // onComplete reads this flag.
                mWantToCancel = cancel || event.getAction() == MotionEvent.ACTION_CANCEL;
                if (mRecorder != null) {
                    mRecorder.stopRecord();
                }
                return true;
        }
        return false;
    }

    private SendVoiceListenter popup() {
        return mSendVoiceListenter;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onError(String errorMsg) {
        popup().hidePopup();
        Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(int duration) {
        // Cleared first, so the next touch starts a new recorder and a later ACTION_UP has no
        // stale recorder to stop.
        mRecorder = null;
        if (mWantToCancel) {
            popup().hidePopup();
            mVoiceFile.delete();
        } else if (duration < 1) {
            popup().showTooShortPopup();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    popup().hidePopup();
                }
            }, 500);
            mVoiceFile.delete();
        } else {
            popup().hidePopup();
            // Voice goes out with its duration and file; no onSent step is needed.
            send(ChatMessageEvent.CONTENT_AUDIO, "", duration, mVoiceFile, null);
        }
    }

    @Override
    public void onDurationChanged(int duration) {
    }

    @Override
    public void onVolumeLevelChanged(int level) {
        // Level updates are skipped while the cancel warning is showing.
        if (!mWantToCancel) {
            popup().updateVoiceLevel(level);
        }
    }

    public static int getViewHeight() {
        return UnitUtil.dip2px(50);
    }
}
