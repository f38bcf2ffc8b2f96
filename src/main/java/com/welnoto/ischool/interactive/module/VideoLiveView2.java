/*
 * Plays the live stream through ClassVideoView under type 4096. Its setMediaController overload
 * takes the live controller and hands it to setController.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;

/** 直播视频模块：metadata.src 的直播流。 */
public class VideoLiveView2 extends ClassVideoView {

    public VideoLiveView2(Context context) {
        super(context);
    }

    @Override
    protected long getType() {
        return 4096L;
    }

    public void setMediaController(VideoLiveController controller) {
        setController(controller);
    }

    public static int getViewHeight() {
        return (int) (com.welnoto.ischool.util.ScreenUtil.getScreenWidth() * 0.3 * 9 / 16);
    }
}
