/*
 * Fills a bubble layout above a chat item with a centred, grey, 12-size time label, or hides it.
 * The label appears for the first message and for any message that comes more than GAP seconds
 * after the previous one.
 */
package com.welnoto.ischool.util;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.im.model.IMMessage;

import java.util.List;

/**
 * 聊天列表的时间气泡：第一条消息和与上一条相隔超过 5 分钟的消息上方显示时间
 */
public class ChatTimeHelper {

    /** 秒 */
    private static final long GAP = 5 * 60;

    /**
     * IMMessage.ts is in seconds and is converted to milliseconds for DateTimeUtil. The views are
     * removed first so a recycled row never keeps an old label. Example: previous ts 1000 and this
     * ts 1301 differ by 301 > 300, so the label shows; 1300 gives exactly 300 and stays hidden.
     */
    public static void getTimeBubble(List messages, LayoutInflater inflater, int position, LinearLayout bubble) {
        long ts = ((IMMessage) messages.get(position)).ts;
        boolean show = position == 0 || ts - ((IMMessage) messages.get(position - 1)).ts > GAP;
        bubble.removeAllViews();
        bubble.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            TextView tv = new TextView(inflater.getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(12);
            tv.setTextColor(Color.GRAY);
            tv.setText(DateTimeUtil.getChatTime(ts * 1000));
            bubble.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
