/*
 * Shows the class chat as a list fed by the event bus. initModule sets the adapter and registers;
 * each ChatMessageEvent that Filter.canProcess accepts is then appended to mMessages, redrawn and
 * scrolled into view. The inner adapter draws text, image or voice rows from one layout, and it
 * can play the next unread voice by clicking that row's voice view. initModule(activity, metadata)
 * is needed for voice rows, since their click listener receives mActivity.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.ChatMessageEvent;
import com.welnoto.ischool.listener.OnInteractiveChatVoiceClickListener;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.UnitUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 课堂聊天列表：显示课堂里的聊天消息（文字、图片、语音），点语音播放。 */
public class ChatListView extends ListView implements Module {
    public ModuleCore mModuleCore = null;
    private Activity mActivity;
    /**
     * Owned by this view and changed only on the main thread, because onChatMessage runs with
     * ThreadMode.MAIN; the adapter reads it directly.
     */
    private final List<ChatMessageEvent> mMessages = new ArrayList<ChatMessageEvent>();
    private ChatListAdapter mAdapter;

    public ChatListView(Context context) {
        super(context);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // Module type 128 with the metadata's filter; onChatMessage tests each event against it.
        mModuleCore = new ModuleCore(128L, metadata.message_filter);
        mAdapter = new ChatListAdapter();
        setAdapter(mAdapter);
        // Registration comes last, so no message is handled before the adapter exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMessage(ChatMessageEvent event) {
        if (Filter.canProcess(event, mModuleCore)) {
            mMessages.add(event);
            mAdapter.notifyDataSetChanged();
            // Jumps to the newest row, at index count minus one, after every accepted message.
            setSelection(mAdapter.getCount() - 1);
        }
    }

    public void setTouchListener(View.OnTouchListener listener) {
        setOnTouchListener(listener);
    }

    public static int getViewHeight() {
        return UnitUtil.dip2px(300);
    }

    public class ChatListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a holder is made once for each inflated view and kept in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_chat_message_receiver, parent, false);
                convertView.setTag(new Viewholder(convertView));
            }
            Viewholder holder = (Viewholder) convertView.getTag();
            ChatMessageEvent message = mMessages.get(position);
            boolean audio = message.contentType == ChatMessageEvent.CONTENT_AUDIO;
            boolean image = message.contentType == ChatMessageEvent.CONTENT_IMAGE;
            holder.mName.setText(message.name);
            // Every visibility is set on each call, because a recycled row may still show another
            // message's parts. Text shows only when the message is neither audio nor image.
            holder.mMessage.setVisibility(!audio && !image ? View.VISIBLE : View.GONE);
            holder.mMessage.setText(message.content);
            holder.mImage.setVisibility(image ? View.VISIBLE : View.GONE);
            if (image) {
                // The image is loaded through Glide from the url that AttachHelper.getMiddleUrl
                // gives.
                Glide.with(getContext()).load(AttachHelper.getMiddleUrl(message.url)).into(holder.mImage);
            }
            holder.mVoice.setVisibility(audio ? View.VISIBLE : View.GONE);
            holder.mChar_voice_time.setVisibility(audio ? View.VISIBLE : View.GONE);
            holder.mChar_read.setVisibility(audio && !message.isReaded ? View.VISIBLE : View.GONE);
            if (audio) {
                // The duration is followed by a double quote, so 12 shows as 12"; the dot marks a
                // voice message that is still unread.
                holder.mChar_voice_time.setText(message.duration + "\"");
                holder.mChar_read.setText("●");
                // A new listener is set on each bind, so a recycled voice view always points at
                // the current message and position.
                holder.mVoice.setOnClickListener(new OnInteractiveChatVoiceClickListener(mActivity, message, ChatListView.this, position, this));
            }
            return convertView;
        }

        /** 位置上的行：可见的取列表里的，否则另做一行 */
        public View getViewByPosition(int pos, ListView listView) {
            // Example: if the first visible row is 10 and there are 5 children, rows 10 to 14 are
            // covered. pos 12 returns child 2, while pos 15 gets a freshly inflated row that is
            // not attached to the list.
            int first = listView.getFirstVisiblePosition();
            if (pos < first || pos >= first + listView.getChildCount()) {
                return getView(pos, null, listView);
            }
            return listView.getChildAt(pos - first);
        }

        /** 播放 fromPos 之后的第一条未读语音 */
        public void playNextUnreadVoice(int fromPos, ListView listView) {
            // Scans forward from fromPos + 1 and stops at the first unread audio message. For
            // example, from 3, with 4 text, 5 read audio and 6 unread audio, row 6 is clicked.
            // Nothing happens if none is found.
            for (int i = fromPos + 1; i < mMessages.size(); i++) {
                ChatMessageEvent message = mMessages.get(i);
                if (message.contentType == ChatMessageEvent.CONTENT_AUDIO && !message.isReaded) {
                    // performClick runs the voice listener set in getView, the same path as a tap.
                    getViewByPosition(i, listView).findViewById(R.id.chat_voice).performClick();
                    return;
                }
            }
        }

        public class Viewholder {
            public TextView mName;
            public TextView mMessage;
            public ImageView mImage;
            public TextView mVoice;
            public TextView mChar_voice_time;
            public TextView mChar_read;

            Viewholder(View view) {
                mName = (TextView) view.findViewById(R.id.chat_name);
                mMessage = (TextView) view.findViewById(R.id.chat_message);
                mImage = (ImageView) view.findViewById(R.id.chat_image);
                mVoice = (TextView) view.findViewById(R.id.chat_voice);
                mChar_voice_time = (TextView) view.findViewById(R.id.char_voice_time);
                mChar_read = (TextView) view.findViewById(R.id.char_read);
                // The time bubble is hidden once per row, when the holder is created, and is never
                // shown again.
                view.findViewById(R.id.chat_timebubble).setVisibility(View.GONE);
            }
        }
    }
}
