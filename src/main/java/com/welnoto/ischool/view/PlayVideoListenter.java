/*
 * On click, puts the MP4 address that AttachHelper derives from the stored video address under
 * "url" in a CommandArgument, attaches it as "command_argument" and starts PlayLiveVideoActivity
 * from the stored activity.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welnoto.ischool.activity.PlayLiveVideoActivity;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.AttachHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays an attached video full screen (PlayLiveVideoActivity, argument "url").
 */
public class PlayVideoListenter implements View.OnClickListener {

    private final Activity mActivity;
    private final String mVideoUrl;

    public PlayVideoListenter(Activity activity, String videoUrl) {
        mActivity = activity;
        mVideoUrl = videoUrl;
    }

    @Override
    public void onClick(View v) {
        Map<String, String> args = new HashMap<>();
        // The address is converted on each click, not once in the constructor.
        args.put("url", AttachHelper.getMp4Url(mVideoUrl));
        Intent intent = new Intent(mActivity, PlayLiveVideoActivity.class);
        intent.putExtra("command_argument", new CommandArgument(args));
        mActivity.startActivity(intent);
    }
}
