/*
 * Toggles playback of one voice attachment through a single shared player. A tap stops whatever is
 * playing and, unless that was this clip, plays this one, first downloading it to a local file
 * when no cached copy exists. play starts the bar's animation and tells AttachLayout that playback
 * began; on finish it resets the icon and clears the shared playing clip.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.AttachV2;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;

import java.io.File;

/**
 * Voice bar of an AttachLayout: a tap plays the clip (downloading it first) with the playing
 * animation; a tap on the playing clip stops it. Playback state goes to AttachLayout.onPlay /
 * onFinish.
 */
public class OnAttachV2VoiceClickListener implements View.OnClickListener {

    /** The clip that is playing, shared by all voice bars. */
    private static AttachV2.Audio sPlaying;

    private final AttachV2.Audio mAudio;
    private final AttachLayout mLayout;
    /**
     * One player instance serves all bars, which is why onClick stops it before starting a
     * different clip.
     */
    private final MediaPlayerUtil mPlayer = MediaPlayerUtil.getInstance();

    public OnAttachV2VoiceClickListener(Activity activity, AttachV2.Audio audio, AttachLayout layout) {
        mAudio = audio;
        mLayout = layout;
    }

    @Override
    public void onClick(View v) {
        if (mPlayer.isPlaying()) {
            // Checked before stop, so a second tap on the same clip only stops it.
            boolean same = sPlaying == mAudio;
            mPlayer.stop();
            if (same) {
                return;
            }
        }
        if (mAudio.hasLocalCache()) {
            play();
            return;
        }
        // The file name comes from the absolute hash of the clip's URL, so one URL always maps to
        // the same file name.
        final File file = LocalStorageHelper.createChatAudioFile("attach_" + Math.abs(mAudio.url.hashCode()));
        if (file == null) {
            ToastyUtil.showError("创建语音文件失败！");
            return;
        }
        DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(mAudio.url), file, new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void result) {
                // The path is stored on the audio object so that play uses the downloaded file.
                mAudio.filePath = file.getPath();
                play();
            }
        });
    }

    private void play() {
        // Set before playback starts, so a tap on another bar can tell that this clip is the one
        // playing.
        sPlaying = mAudio;
        mLayout.mAudioBtnPlay.setBackgroundResource(R.drawable.play_expert_anim);
        ((AnimationDrawable) mLayout.mAudioBtnPlay.getBackground()).start();
        AttachLayout.onPlay();
        mPlayer.play(mAudio.filePath, new MediaPlayerUtil.IPlayerListener() {
            @Override
            public void change(long seconds) {
            }

            @Override
            public void error() {
                ToastyUtil.showError("语音播放错误");
            }

            @Override
            public void onFinished(MediaPlayer mp) {
                // Swapping the animated background for a still icon ends the playing animation.
                mLayout.mAudioBtnPlay.setBackgroundResource(R.mipmap.expert_voice_answer_icon_3);
                AttachLayout.onFinish();
                sPlaying = null;
            }
        }, mAudio.duration);
    }
}
