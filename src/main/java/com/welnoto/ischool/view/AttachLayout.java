/*
 * Shows the contents of an AttachV2 inside this vertical LinearLayout as up to four sections: an
 * audio clip, a photo grid, a video preview and a forward card. Each section is visible only when
 * its list in the attachment is non-empty. onFinishInflate inflates the inner layout and finds its
 * views, so create can only be called on an instance inflated from XML. Audio playback state lives
 * in static fields shared by every AttachLayout, so a tap on one clip stops whatever clip is
 * playing. play hands the file to the singleton MediaPlayerUtil and updates the time label through
 * its listener callbacks.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.AttachV2;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;
import com.welnoto.ischool.view.photolayout.BGANinePhotoLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AttachLayout extends LinearLayout {

    private static final String TAG = "AttachLayout";

    private Context mContext;
    public BGANinePhotoLayout mPhotoLayout;
    private LinearLayout rootAttachLayout;
    private ImageView mAttcch_only_image;
    private NoScrollingGridView mAttcch_grid_image;
    private RelativeLayout mAttcch_video;
    private ImageView mAttcch_video_image;
    private RelativeLayout mAttcch_forward;
    private ImageView mAttcch_forward_image;
    private TextView mAttcch_forward_name;
    private TextView mAttcch_forward_summary;
    private IconTextView mAttcch_play;
    private ImageView mAudioView;
    public ImageView mAudioBtnPlay;
    public TextView mAudioDurationTv;
    private RelativeLayout mAudioLayoutNew;
    private ImageView mAudioPlayNew;
    private TextView mAudioTvTimeNew;
    private RelativeLayout mAudioPreviewLayout;
    /**
     * Image URLs of the current attachment. The list object is kept across create calls and
     * cleared each time, and the same list is handed to ImagesActivity when a photo is tapped.
     */
    private ArrayList<String> onlyImage;
    /**
     * create first builds the short form (such as 1'15") for mAudioDurationTv and then overwrites
     * this with the mm:ss form. stopPlayAudio and onFinished use the mm:ss value to restore the
     * label after playback.
     */
    String audioTime = "";

    /**
     * Static, so it is shared by all instances: true while any attachment clip is playing, and set
     * by onPlay or play.
     */
    private static boolean isPlaying;
    /**
     * Identifies the clip in play across all instances, and an empty string means none. The click
     * handler compares it with audio.filePath, while create compares it with audio.url.
     */
    private static String playingURL = "";
    private static final String AUDIO_NAME = "audio_file";

    /**
     * The same player singleton is used by every instance, so starting a clip in one layout and
     * stopping it in another act on one player.
     */
    protected MediaPlayerUtil mPlayer = MediaPlayerUtil.getInstance();

    /**
     * Public static hook that marks playback as started, and play calls it.
     */
    public static void onPlay() {
        isPlaying = true;
    }

    /**
     * Clears both shared fields, so no layout matches playingURL afterwards.
     */
    public static void onFinish() {
        playingURL = "";
        isPlaying = false;
    }

    public AttachLayout(Context context) {
        super(context);
        this.mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public AttachLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated with a null parent and then attached with addView, so the inner root gets this
        // layout's default params rather than its own XML layout_ attributes.
        rootAttachLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_attch_layout, null);

        mAttcch_only_image = (ImageView) rootAttachLayout.findViewById(R.id.attcch_only_image);
        mAttcch_grid_image = (NoScrollingGridView) rootAttachLayout.findViewById(R.id.attcch_grid_image);
        mAttcch_video = (RelativeLayout) rootAttachLayout.findViewById(R.id.attcch_video);
        mAttcch_video_image = (ImageView) rootAttachLayout.findViewById(R.id.attcch_video_image);
        mAttcch_forward = (RelativeLayout) rootAttachLayout.findViewById(R.id.attcch_forward);
        mAttcch_forward_image = (ImageView) rootAttachLayout.findViewById(R.id.attcch_forward_image);
        mAttcch_forward_name = (TextView) rootAttachLayout.findViewById(R.id.attcch_forward_name);
        mAttcch_forward_summary = (TextView) rootAttachLayout.findViewById(R.id.attcch_forward_summary);
        mAttcch_play = (IconTextView) rootAttachLayout.findViewById(R.id.attcch_play);

        mAudioPreviewLayout = (RelativeLayout) rootAttachLayout.findViewById(R.id.attach_voice_layout);
        mAudioView = (ImageView) rootAttachLayout.findViewById(R.id.voice_bg);
        mAudioBtnPlay = (ImageView) rootAttachLayout.findViewById(R.id.voice_icon);
        mAudioDurationTv = (TextView) rootAttachLayout.findViewById(R.id.voice_time);
        mAudioLayoutNew = (RelativeLayout) rootAttachLayout.findViewById(R.id.layout_voice);
        mAudioPlayNew = rootAttachLayout.findViewById(R.id.btn_voice_play);
        mAudioTvTimeNew = rootAttachLayout.findViewById(R.id.tv_time);

        mPhotoLayout = rootAttachLayout.findViewById(R.id.attach_photos);

        addView(rootAttachLayout);
    }

    /**
     * Needs onFinishInflate to have run, or rootAttachLayout is null. A null attach hides the
     * whole inner layout.
     */
    public void create(final Activity activity, final AttachV2 attach) {
        ScreenUtil.getScreenWidth(activity);
        if (attach != null) {
            rootAttachLayout.setVisibility(View.VISIBLE);

            //音频
            if (attach.audios != null && attach.audios.size() > 0) {
                mAudioLayoutNew.setVisibility(View.VISIBLE);
                // Only the first audio clip is shown, even when the list holds more.
                final AttachV2.Audio audio = attach.audios.get(0);
                // Splits the duration in seconds into minutes and seconds. For example, 75 gives 1
                // minute and 15 seconds, which shows as 1'15" and later as 01:15.
                long min = audio.duration / 60;
                long sec = audio.duration % 60;
                audioTime = "";
                if (min != 0) {
                    audioTime += min + "'";
                }
                // The seconds part is omitted for whole minutes (60 gives 1'), but it is kept when
                // there are no minutes, so 0 gives 0".
                if (sec != 0 || min == 0) {
                    audioTime += sec + "\"";
                }
                mAudioDurationTv.setText(audioTime);
                audioTime = String.format(Locale.getDefault(), "%02d:%02d", min, sec);
                mAudioTvTimeNew.setText(audioTime);
                mAudioPlayNew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores the second tap of a quick double tap.
                        if (DeviceHelper.isFastDoubleClick()) {
                            return;
                        }
                        Log.e(TAG, "onClick: flag:" + isPlaying);
                        Log.e(TAG, "onClick: url:" + playingURL);
                        Log.e(TAG, "onClick: path:" + audio.filePath);
                        // A tap while anything is playing stops it first. If the playing clip is
                        // this one, the tap acts only as stop and nothing new starts.
                        if (isPlaying) {
                            isPlaying = false;
                            stopPlayAudio();
                            if (playingURL.equals(audio.filePath)) {
                                return;
                            }
                        }

                        // A cached clip plays at once. Otherwise it is downloaded first and played
                        // when the download finishes.
                        if (audio.hasLocalCache()) {
                            play(audio.filePath, audio.duration);
                        } else {
                            Log.e(TAG, "onClick: 下载本地");
                            mAudioPlayNew.setImageResource(R.mipmap.audio_icon_loading);
                            // Spins the button around its centre once a second, repeating, as a
                            // loading indicator until the download completes.
                            RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                            mAudioPlayNew.setAnimation(rotateAnimation);
                            rotateAnimation.setDuration(1000);
                            rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
                            rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
                            mAudioPlayNew.startAnimation(rotateAnimation);
                            // The clip's url is recorded as the active one while the download
                            // runs, and play replaces it with the local path.
                            playingURL = audio.url;
                            // Each clip downloads to its own AUDIO_NAME file, named by its url.
                            final File file = LocalStorageHelper.createChatAudioFile(AUDIO_NAME + Math.abs(audio.url.hashCode()));
                            if (file == null) {
                                ToastyUtil.showError("创建语音文件失败！");
                                return;
                            }
                            // The download uses the URL returned by AttachHelper.getAmrUrl. On
                            // completion the spinner stops, and the local path is stored on the
                            // audio object before playback starts.
                            DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(playingURL), file, new AsyncCallbackWrapper<Void>() {
                                @Override
                                public void onComplete(Void result) {
                                    mAudioPlayNew.clearAnimation();
                                    audio.filePath = file.getPath();
                                    play(audio.filePath, audio.duration);
                                }
                            });
                        }
                    }
                });
                /*控制语音背景的长度*/
                ViewGroup.LayoutParams audioBgLayoutParams = mAudioView.getLayoutParams();
                //声音条的最大长度
                int length;
                // The longest the voice bar may be, in pixels: 470 on screens narrower than 800
                // and 700 otherwise.
                if (ScreenUtil.getScreenWidth(activity) < 800) {
                    length = 470;
                } else {
                    length = 700;
                }
                // Clips up to 60 s get a fixed bar of 150. Longer clips grow by (duration - 60 +
                // 150) times px2dip(3), capped at the maximum. For example, 90 s gives 180 times
                // that factor, limited to 470 on a narrow screen.
                if (audio.duration <= 60) {
                    //默认0秒时条的长度
                    length = 150;
                } else if (audio.duration > 60) {
                    int rateLength = (audio.duration - 60 + 150) * UnitUtil.px2dip(3);
                    length = Math.min(rateLength, length);
                }
                audioBgLayoutParams.width = length;
                mAudioView.setLayoutParams(audioBgLayoutParams);
                mAudioView.setBackgroundResource(R.drawable.circle_voice_bg);
                // The icon animates only when this clip's url is the active one and playback is
                // on, so a layout rebuilt during playback still shows the running state.
                if (!playingURL.equals(audio.url)) {
                    mAudioBtnPlay.setBackgroundResource(R.mipmap.expert_voice_answer_icon_3);//正常
                } else {
                    if (isPlaying) {
                        mAudioBtnPlay.setBackgroundResource(R.drawable.play_expert_anim);
                        AnimationDrawable animationDrawable = (AnimationDrawable) mAudioBtnPlay.getBackground();
                        animationDrawable.start();
                    } else {
                        mAudioBtnPlay.setBackgroundResource(R.mipmap.expert_voice_answer_icon_3);//正常
                    }
                }
                // A tap on the bar records this clip as active and then hands the click to
                // OnAttachV2VoiceClickListener.
                final View.OnClickListener onClickListener = new OnAttachV2VoiceClickListener(activity, audio, this);
                mAudioView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playingURL = audio.url;
                        onClickListener.onClick(v);
                    }
                });
            } else {
                mAudioLayoutNew.setVisibility(View.GONE);
            }

            // Copies the image URLs into onlyImage, clearing URLs left over from an earlier create
            // call, and feeds them to the nine-photo layout.
            if (attach.images != null && attach.images.size() > 0) {
                mAttcch_only_image.setVisibility(View.GONE);
                mPhotoLayout.setVisibility(View.VISIBLE);
                if (null == onlyImage) {
                    onlyImage = new ArrayList<>();
                } else {
                    onlyImage.clear();
                }
                for (int i = 0; i < attach.images.size(); i++) {
                    onlyImage.add(attach.images.get(i).url);
                }
                mPhotoLayout.setData(onlyImage);
                mPhotoLayout.setDelegate(new BGANinePhotoLayout.Delegate() {
                    @Override
                    public void onClickNinePhotoItem(BGANinePhotoLayout bgaNinePhotoLayout, View model, int index, String model1, List<String> models) {

                        // Opens ImagesActivity with every URL and the tapped index, so it can
                        // start at that photo.
                        Intent intentImg = new Intent(activity, ImagesActivity.class);
                        intentImg.putStringArrayListExtra("extra_images", onlyImage);
                        intentImg.putExtra("image_index", index);
                        activity.startActivity(intentImg);
                    }
                });
            } else {
                // The grid view is hidden here as well, so no image view from an earlier
                // attachment stays visible.
                mAttcch_only_image.setVisibility(View.GONE);
                mAttcch_grid_image.setVisibility(View.GONE);
                mPhotoLayout.setVisibility(View.GONE);
            }

            if (attach.videos != null && attach.videos.size() > 0) {
                mAttcch_video.setVisibility(View.VISIBLE);
                // Only the first video is shown.
                final AttachV2.Video video = attach.videos.get(0);

                // Wide or square videos get a full-width preview 180dp high, and portrait ones get
                // a 180 by 266dp box. The same params object is given to both the preview image
                // and the play icon, so they always share one size.
                if (video.width >= video.height) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mAttcch_video.getLayoutParams();
                    RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams)
                            mAttcch_play.getLayoutParams();
                    /*设置预览播放按钮*/
                    previewParams.height = UnitUtil.dip2px(180);
                    layoutParams.height = UnitUtil.dip2px(180);
                    previewParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    mAttcch_video.setLayoutParams(layoutParams);
                    mAttcch_video_image.setLayoutParams(previewParams);
                    mAttcch_play.setLayoutParams(previewParams);
                } else if (video.width < video.height) {
                    /*获取预览图的布局参数*/
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                            mAttcch_video.getLayoutParams();
                    RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams)
                            mAttcch_play.getLayoutParams();
                    /*设置预览播放按钮*/
                    previewParams.width = UnitUtil.dip2px(180);
                    layoutParams.width = UnitUtil.dip2px(180);
                    previewParams.height = UnitUtil.dip2px(266);
                    layoutParams.height = UnitUtil.dip2px(266);
                    mAttcch_video.setLayoutParams(layoutParams);
                    mAttcch_video_image.setLayoutParams(previewParams);
                    mAttcch_play.setLayoutParams(previewParams);
                }
                // Loads a still preview of the video as a centre-cropped bitmap, showing
                // default_image while loading or on failure.
                Glide.with(activity)
                        .asBitmap()
                        .load(AttachHelper.getPreviewUrl(attach.videos.get(0).url))
                        .centerCrop()
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(mAttcch_video_image);
                // A tap hands the video url to PlayVideoListenter.
                mAttcch_video.setOnClickListener(new PlayVideoListenter(activity, attach.videos.get(0).url));
            } else {
                mAttcch_video.setVisibility(View.GONE);
            }

            // Only the first forward item is shown: its avatar, title, summary and uri.
            if (attach.forwards != null && attach.forwards.size() > 0) {
                mAttcch_forward.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .asBitmap()
                        .load(AttachHelper.getMmlogoUrl(attach.forwards.get(0).avatar))
                        .centerCrop()
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(mAttcch_forward_image);
                String nameStr = attach.forwards.get(0).title;
                String summaryStr = attach.forwards.get(0).summary;
                mAttcch_forward_summary.setText(summaryStr);
                // An empty title hides the name. The literal text "null" also hides it and lets
                // the summary use 3 lines. Any other title is shown and the summary is limited to
                // 2 lines.
                if (TextUtils.isEmpty(nameStr)) {
                    mAttcch_forward_name.setVisibility(View.GONE);
                } else {
                    if ("null".equals(nameStr)) {
                        mAttcch_forward_name.setVisibility(View.GONE);
                        mAttcch_forward_summary.setMaxLines(3);
                    } else {
                        mAttcch_forward_name.setVisibility(View.VISIBLE);
                        mAttcch_forward_name.setText(nameStr);
                        mAttcch_forward_summary.setMaxLines(2);
                    }
                }
                mAttcch_forward.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap opens the forward's uri through SchemeParserManager.
                        SchemeParserManager.showScheme(mContext, attach.forwards.get(0).uri);
                    }
                });
            } else {
                mAttcch_forward.setVisibility(View.GONE);
            }
        } else {
            rootAttachLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 播放音频
     */
    private void play(String urlStr, long duration) {
        // Marks this path as the active clip and shows the stop icon before playback starts.
        // change gets the seconds value from the player and shows it as mm:ss when it is not
        // negative. onFinished restores the play icon and the duration, and clears isPlaying while
        // leaving playingURL as it is.
        playingURL = urlStr;
        onPlay();
        mAudioPlayNew.setImageResource(R.mipmap.voice_homework_stop);
        mPlayer.play(urlStr, new MediaPlayerUtil.IPlayerListener() {
            @Override
            public void change(long secends) {
                Log.e(TAG, "change: " + secends);
                if (secends >= 0) {
                    String time = String.format(Locale.getDefault(), "%02d:%02d", secends / 60, secends % 60);
                    mAudioTvTimeNew.setText(time);
                }
            }

            @Override
            public void error() {
                ToastyUtil.showError("语音播放错误");
            }

            @Override
            public void onFinished(MediaPlayer mp) {
                mAudioPlayNew.setImageResource(R.mipmap.voice_homework_play);
                mAudioTvTimeNew.setText(audioTime);
                isPlaying = false;
            }
        }, duration);
    }

    /**
     * Always resets the button and label, but stops the player only when it reports playing. It
     * does not touch isPlaying, so the caller clears that itself.
     */
    public void stopPlayAudio() {
        mAudioPlayNew.setImageResource(R.mipmap.voice_homework_play);
        mAudioTvTimeNew.setText(audioTime);
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
    }

}
