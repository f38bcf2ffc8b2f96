/*
 * Passing false to the MediaController constructor leaves out its fast-forward and rewind buttons;
 * VideoLiveView2 takes this controller.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.widget.MediaController;

/** 直播视频的控制条：只有播放/暂停（直播不能快进快退）。 */
public class VideoLiveController extends MediaController {
    public VideoLiveController(Context context) {
        super(context, false);
    }
}
