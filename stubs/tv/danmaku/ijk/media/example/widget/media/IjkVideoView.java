// Stands in for ijkplayer's example IjkVideoView: a surface that plays a video URI through the
// IjkMediaPlayer stand-in (Android's MediaPlayer), reports to the IMediaPlayer listeners and answers a MediaController.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a URI on a plain SurfaceView, with no choice of render view or aspect settings, and each
 * setVideoURI releases the old player and prepares a new one asynchronously. start and pause
 * record whether playback is wanted, so a start before preparation runs in the prepared callback.
 * Other controls before preparation do nothing, and duration reads -1. canPause and both seek
 * checks always answer true.
 */
public class IjkVideoView extends FrameLayout implements SurfaceHolder.Callback, MediaController.MediaPlayerControl {
    private final SurfaceView surface;
    private IjkMediaPlayer player;
    private boolean prepared, startWanted;
    private int bufferPercentage;
    private IMediaPlayer.OnPreparedListener onPrepared;
    private IMediaPlayer.OnCompletionListener onCompletion;
    private IMediaPlayer.OnErrorListener onError;
    private IMediaPlayer.OnInfoListener onInfo;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfo = l;
    }

    public void setVideoURI(Uri uri) {
        release(false);
        final IjkMediaPlayer mp = new IjkMediaPlayer();
        player = mp;
        mp.setOnPreparedListener(m -> {
            prepared = true;
            if (onPrepared != null) onPrepared.onPrepared(mp);
            if (startWanted) mp.start();
        });
        mp.setOnCompletionListener(m -> {
            if (onCompletion != null) onCompletion.onCompletion(mp);
        });
        mp.setOnErrorListener((m, what, extra) -> onError == null || onError.onError(mp, what, extra));
        mp.setOnBufferingUpdateListener((m, percent) -> bufferPercentage = percent);
        mp.setOnInfoListener((m, what, extra) -> onInfo != null && onInfo.onInfo(mp, what, extra));
        try {
            mp.setDataSource(getContext(), uri);
            if (surface.getHolder().getSurface() != null && surface.getHolder().getSurface().isValid()) mp.setDisplay(surface.getHolder());
            mp.prepareAsync();
        } catch (Exception e) {
            if (onError != null) onError.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        startWanted = true;
        if (player != null && prepared) player.start();
    }

    public void pause() {
        startWanted = false;
        if (player != null && prepared) player.pause();
    }

    public void seekTo(int msec) {
        if (player != null && prepared) player.seekTo(msec);
    }

    public int getDuration() {
        return player != null && prepared ? player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public boolean canPause() {
        return true;
    }

    public boolean canSeekBackward() {
        return true;
    }

    public boolean canSeekForward() {
        return true;
    }

    public int getAudioSessionId() {
        return player != null ? player.getAudioSessionId() : 0;
    }

    public void stopPlayback() {
        if (player != null && prepared) player.stop();
        release(true);
    }

    public void release(boolean clearTargetState) {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
        if (clearTargetState) startWanted = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) player.setDisplay(null);
    }
}
