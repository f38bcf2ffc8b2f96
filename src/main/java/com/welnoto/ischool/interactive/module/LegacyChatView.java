/*
 * Stacks a chat list above a chat input and passes every lifecycle call through to both children
 * with the same metadata. Its own ModuleCore gets type 1024, and it registers for no events
 * itself.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.util.UnitUtil;

/** 旧式聊天模块：聊天列表与输入在一起。 */
public class LegacyChatView extends LinearLayout implements Module {
    public ModuleCore mModuleCore = null;
    private final ChatListView mListView;
    private final ChatView mChatView;

    public LegacyChatView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mListView = new ChatListView(context);
        mChatView = new ChatView(context);
        // Zero height with weight 1 makes the list take all the space the wrap-content input row
        // leaves.
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mChatView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        // Voice sending is wired only when the hosting activity implements the listener; otherwise
        // no listener is set here.
        if (activity instanceof ChatView.SendVoiceListenter) {
            mChatView.setSendVoiceListenter((ChatView.SendVoiceListenter) activity);
        }
        mModuleCore = new ModuleCore(1024L, metadata.message_filter);
        mListView.initModule(activity, metadata);
        mChatView.initModule(activity, metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(1024L, metadata.message_filter);
        mListView.initModule(metadata);
        mChatView.initModule(metadata);
    }

    @Override
    public void destroyModule() {
        mListView.destroyModule();
        mChatView.destroyModule();
    }

    public void setTouchListener(View.OnTouchListener listener) {
        // Only the list receives the touch listener; the input row is left alone.
        mListView.setTouchListener(listener);
    }

    public static int getViewHeight() {
        return UnitUtil.dip2px(350);
    }
}
