/*
 * Uses the one-argument MediaController constructor, which keeps fast-forward and rewind;
 * VideoPlayBackView2 takes it through setMediaController.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.widget.MediaController;

/** 回放视频的控制条：播放/暂停、进度与快进快退。 */
public class VideoPlayBackController extends MediaController {
    public VideoPlayBackController(Context context) {
        super(context);
    }
}
