/*
 * Feeds a ListView of chat messages and picks a sender or receiver row layout by comparing each
 * message's sender with the logged-in user. getView fills a reusable holder per row, then renders
 * the content by type: text goes through Ubb with a rich-text movement method, images are decoded
 * from a local file or downloaded first, and voice clips get a bubble sized by duration plus a
 * play listener. A numeric send state drives a progress spinner or a resend button on sent rows.
 * The overridden notifyDataSetChanged and the first decoded image scroll the list to the bottom,
 * and playNextUnreadVoice lets playback move on to the next unread clip.
 */
package com.welnoto.ischool.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.activity.UserDetailActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.Convert;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.SendMessageHelper;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.listener.OnChatImageClickListenter;
import com.welnoto.ischool.listener.OnChatVoiceClickListenter;
import com.welnoto.ischool.listener.TopicCopyListenter;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ChatTimeHelper;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.util.richtext.RichTextMovementMethod;
import com.welnoto.ischool.view.CircleImageView;

import java.io.File;
import java.util.List;

/**
 * The type parameter lets one adapter serve any ChatMessage subtype; PrivateChatMessage rows hide
 * the sender name.
 */
public class ChatListAdapter<T extends ChatMessage> extends BaseAdapter {
    public static final int TYPE_SENDER = 0;
    public static final int TYPE_RECEIVER = 1;
    /**
     * Backing list held by reference and read on every call, so callers that change it must call
     * notifyDataSetChanged afterwards.
     */
    public List<T> mChatMessages;
    private ListView mListView;
    private LayoutInflater mInflater;
    private Activity mActivity;
    private LoginUser loginUser;

    // 屏幕宽度
    private int screen_width = 0;
    /**
     * Set true in the constructor and cleared by the first image that finishes decoding, which
     * scrolls the list to its last row once.
     */
    private boolean isfirst = false;

    public ChatListAdapter(Activity activity, List<T> chatMessages, ListView listView) {
        this.mInflater = LayoutInflater.from(activity);
        this.mChatMessages = chatMessages;
        this.mActivity = activity;
        this.mListView = listView;
        // Captured once; getItemViewType compares every message's sender with this user's uid.
        this.loginUser = AppService.getInstance().getCurrentUser();
        // Screen width feeds the voice bubble width computed in showMessage.
        this.screen_width = ScreenUtil.getScreenWidth(activity);
        this.isfirst = true;
    }

    @Override
    public int getCount() {
        return mChatMessages != null ? mChatMessages.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mChatMessages != null ? mChatMessages.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every value from getItemViewType to be below this count; only 0 and 1 are
        // returned here.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // 控制视图的类型,这里只有两种类型:发送的内容是一种类型,接收的消息是另一种类型
        if (mChatMessages.get(position) == null) {
            return 0;
        }
        // A message whose sender id equals the logged-in user's uid is drawn as sent, any other as
        // received; a null entry falls back to 0, the sender type.
        return Long.valueOf(mChatMessages.get(position).from) == loginUser.uid ? TYPE_SENDER : TYPE_RECEIVER;
    }

    /**
     * Holder of the row most recently handled by getView; it is overwritten on each call, so the
     * helpers below receive the holder as a parameter.
     */
    private Viewholder viewholder;

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        // A row is inflated only when ListView offers no recycled view; recycled views come per
        // view type, so they already carry the matching layout and a holder in their tag.
        if (convertView == null) {
            viewholder = new Viewholder();
            switch (type) {
                case TYPE_SENDER:
                    convertView = mInflater.inflate(R.layout.view_chat_message_sender, null);
                    break;
                case TYPE_RECEIVER:
                    convertView = mInflater.inflate(R.layout.view_chat_message_receiver, null);
                    break;
                default:
                    return convertView;
            }
            viewholder.mChat_icon = (CircleImageView) convertView.findViewById(R.id.chat_icon);
            viewholder.mChat_name = (TextView) convertView.findViewById(R.id.chat_name);
            viewholder.mChat_message = (TextView) convertView.findViewById(R.id.chat_message);
            viewholder.mChat_image = (ImageView) convertView.findViewById(R.id.chat_image);
            viewholder.mChat_voice = (TextView) convertView.findViewById(R.id.chat_voice);
            viewholder.mChat_progress = (ProgressBar) convertView.findViewById(R.id.chat_progress);
            viewholder.mChar_send_error = (TextView) convertView.findViewById(R.id.char_send_error);
            viewholder.mChar_read = (TextView) convertView.findViewById(R.id.char_read);
            viewholder.mChar_voice_time = (TextView) convertView.findViewById(R.id.char_voice_time);
            viewholder.mChar_time = (TextView) convertView.findViewById(R.id.char_time);
            viewholder.mChat_timeBubble = (LinearLayout) convertView.findViewById(R.id.chat_timebubble);
            // Keeping the holder as the tag lets recycled rows skip these lookups, and lets
            // playNextUnreadVoice reach a row's voice view.
            convertView.setTag(viewholder);
        } else
            viewholder = (Viewholder) convertView.getTag();

        ChatMessage message = (ChatMessage) mChatMessages.get(i);
        User user = message.fromUser;
        // Rows are recycled, so both branches reset avatar, name and avatar listener; otherwise a
        // row could keep the previous message's user.
        if (user != null) {
            Glide.with(App.getAppContext()).load(message.fromUser.icon)
                    .error(ResourceHelper.getDrawable(R.drawable.def_user_icon)).into(viewholder.mChat_icon);

            if (message instanceof PrivateChatMessage)
                viewholder.mChat_name.setVisibility(View.INVISIBLE);
            else
                viewholder.mChat_name.setVisibility(View.VISIBLE);

            viewholder.mChat_name.setText(user.userName);

            // Tapping the avatar opens the user detail page, or the own home page when the sender
            // is the current user, whose uid is read at tap time.
            viewholder.mChat_icon.setOnClickListener(v -> {
                if (user.uid != AppService.getInstance().getCurrentUser().uid) {
                    Intent intent = new Intent(mActivity, UserDetailActivity.class);
                    intent.putExtra("EXTRA_DATA", user);
                    intent.putExtra("EXTRA_DATA_ID", user.uid);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivity, MyHomePageActivity.class);
                    intent.putExtra("EXTRA_DATA_UID", user.uid);
                    mActivity.startActivity(intent);
                }
            });
        } else {
            // Clearing Glide cancels any pending avatar load for this view, so a late result
            // cannot replace the default icon.
            Glide.with(App.getAppContext()).clear(viewholder.mChat_icon);
            viewholder.mChat_icon.setImageDrawable(ResourceHelper.getDrawable(R.drawable.def_user_icon));
            viewholder.mChat_name.setText("");
            viewholder.mChat_icon.setOnClickListener(null);
        }

        viewholder.mChat_message.setOnLongClickListener(
                new TopicCopyListenter(mActivity, viewholder.mChat_message, message.msg));
        // ts is multiplied by 1000L, so a seconds value becomes milliseconds in long arithmetic
        // without int overflow.
        viewholder.mChar_time.setText(Convert.toTime(message.ts * 1000L));

        setShowChatStype(viewholder, message.contentType);

        // Only sent messages show their real state; received rows pass 1, which hides both the
        // spinner and the error button.
        switch (type) {
            case TYPE_SENDER:
                setSendState(viewholder, message.localStats);
                // The resend listener is attached only to failed messages, state 2.
                if (message.localStats == 2)
                    setResendListener(viewholder, message);
                break;
            case TYPE_RECEIVER:
                setSendState(viewholder, 1);
                break;
        }

        this.showMessage(viewholder, message, i, mListView);

        // 时间气泡显示
        ChatTimeHelper.getTimeBubble((List) mChatMessages, mInflater, i, viewholder.mChat_timeBubble);
        return convertView;
    }

    /**
     * 设置要显示内容的类型 0.文本 1.图片 2.语音
     */
    private void setShowChatStype(Viewholder viewholder, int contentType) {
        // Any other contentType leaves the visibilities as the recycled row had them.
        switch (contentType) {
            case 0:
                viewholder.mChat_message.setVisibility(View.VISIBLE);
                viewholder.mChat_image.setVisibility(View.GONE);
                viewholder.mChat_voice.setVisibility(View.GONE);
                viewholder.mChar_read.setVisibility(View.GONE);
                viewholder.mChar_voice_time.setVisibility(View.GONE);
                break;
            case 1:
                viewholder.mChat_message.setVisibility(View.GONE);
                viewholder.mChat_image.setVisibility(View.VISIBLE);
                viewholder.mChat_voice.setVisibility(View.GONE);
                viewholder.mChar_read.setVisibility(View.GONE);
                viewholder.mChar_voice_time.setVisibility(View.GONE);
                break;
            case 2:
                viewholder.mChat_message.setVisibility(View.GONE);
                viewholder.mChat_image.setVisibility(View.GONE);
                viewholder.mChat_voice.setVisibility(View.VISIBLE);
                viewholder.mChar_read.setVisibility(View.VISIBLE);
                viewholder.mChar_voice_time.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 重发事件绑定
     */
    public void setResendListener(Viewholder viewholder, ChatMessage chatMessage) {
        viewholder.mChar_send_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Resetting to 0 and refreshing first swaps the error button for the spinner
                // before the send starts.
                chatMessage.localStats = 0;
                notifyDataSetChanged();
                // Text messages, and any message still carrying a msg string, resend as text;
                // otherwise the media file path, plus the duration for voice, comes from the
                // stored MediaContent.
                if (chatMessage.contentType == 0
                        || !TextUtils.isEmpty(chatMessage.msg)) {
                    SendMessageHelper.sendMessage(mActivity, chatMessage);
                } else if (chatMessage.contentType == 1)
                    SendMessageHelper.sendImageMessage(mActivity, chatMessage,
                            ((ChatMessage.MediaContent) chatMessage.getContent()).filePath);
                else if (chatMessage.contentType == 2) {
                    SendMessageHelper.sendVoiceMessage(mActivity, chatMessage,
                            ((ChatMessage.MediaContent) chatMessage.getContent()).filePath,
                            ((ChatMessage.MediaContent) chatMessage.getContent()).duration);
                }
            }
        });
    }

    /**
     * 设置发送的状态
     */
    public void setSendState(Viewholder viewholder, int localstats) {
        // 0 is sending (spinner), 1 is sent (nothing shown), 2 is failed (error button); other
        // values leave both views as they were.
        switch (localstats) {
            case 0:
                viewholder.mChat_progress.setVisibility(View.VISIBLE);
                viewholder.mChar_send_error.setVisibility(View.GONE);
                break;
            case 1:
                viewholder.mChat_progress.setVisibility(View.GONE);
                viewholder.mChar_send_error.setVisibility(View.GONE);
                break;
            case 2:
                viewholder.mChat_progress.setVisibility(View.GONE);
                viewholder.mChar_send_error.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showMessage(Viewholder holder, ChatMessage chatMessage, int position, ListView listView) {
        // Records which message the image view belongs to, for loads that finish later.
        holder.mChat_image.setTag(chatMessage);
        switch (chatMessage.contentType) {
            case 0:
                // The movement method lets spans produced by Ubb.fromUbb respond to touches.
                holder.mChat_message.setMovementMethod(RichTextMovementMethod.getInstance());
                holder.mChat_message.setText(Ubb.fromUbb((String) chatMessage.getContent()));
                break;
            case 1:
                final ChatMessage.MediaContent imageContent = (ChatMessage.MediaContent) chatMessage.getContent();

                // With a local copy the file is decoded directly; otherwise the big-size
                // attachment is downloaded into a new chat image file first.
                if (imageContent.hasLocalCache()) {
                    // Paths starting with "/" are loaded as a File; anything else is passed to
                    // Glide as a string.
                    String imageUrl = imageContent.filePath;
                    //解码图片
                    Glide.with(mActivity)
                            .asBitmap()
                            .load(imageUrl.startsWith("/") ? new File(imageUrl) : imageUrl)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                    // Reference comparison with the tag: if the row has since been
                                    // rebound to another message, the bitmap is dropped.
                                    if (holder.mChat_image.getTag() == chatMessage)
                                        holder.mChat_image.setImageDrawable(bitmapDrawable);
                                    // 第一次进入聊天界面滑动到底部
                                    if (isfirst) {
                                        // Jumps to the last index, getCount() - 1; with 20
                                        // messages that is row 19.
                                        mListView.setSelection(getCount() - 1);// listview滑动到底部
                                        isfirst = false;
                                    }
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    // The error image is only set while the view still belongs to
                                    // this message.
                                    if (holder.mChat_image.getTag() == chatMessage)
                                        holder.mChat_image.setImageDrawable(ResourceHelper.getDrawable(R.drawable.image_error));
                                }
                            });
                } else {
                    // The target file is created for the sender id by LocalStorageHelper and
                    // becomes the message's filePath once the download completes.
                    final File file = LocalStorageHelper.createChatImageFile(chatMessage.from);
                    DataDownloader.downloadFileAsync(AttachHelper.getBigUrl(imageContent.url), file,
                            new AsyncCallbackWrapper<Void>() {
                                @Override
                                public void onComplete(Void result) {
                                    // The path is written into the content and saved through
                                    // UserDbService, so the stored message points at the
                                    // downloaded file.
                                    imageContent.filePath = file.getPath();

                                    chatMessage.setContent(imageContent, 1, false);
                                    UserDbService.getCurrentUserInstance()
                                            .updateChatMessageContentReadedAsync(chatMessage, null);
                                    //解码图片
                                    String imageUrl = imageContent.filePath;
                                    // The download finishes asynchronously; Glide.with on a
                                    // destroyed activity throws, so decoding is skipped once the
                                    // activity is gone.
                                    if (!mActivity.isDestroyed()) {
                                        Glide.with(mActivity)
                                                .asBitmap()
                                                .load(imageUrl.startsWith("/") ? new File(imageUrl) : imageUrl)
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                                        if (holder.mChat_image.getTag() == chatMessage)
                                                            holder.mChat_image.setImageDrawable(bitmapDrawable);
                                                        // 第一次进入聊天界面滑动到底部
                                                        if (isfirst) {
                                                            mListView.setSelection(getCount() - 1);// listview滑动到底部
                                                            isfirst = false;
                                                        }
                                                    }

                                                    @Override
                                                    public void onLoadFailed(Drawable errorDrawable) {
                                                        super.onLoadFailed(errorDrawable);
                                                        if (holder.mChat_image.getTag() == chatMessage)
                                                            holder.mChat_image.setImageDrawable(ResourceHelper.getDrawable(R.drawable.image_error));
                                                    }
                                                });
                                    }
                                    // The wrapper's own onComplete runs after the decode has been
                                    // started.
                                    super.onComplete(result);
                                }
                            });
                }

                // Tapping an image hands this message to OnChatImageClickListenter.
                holder.mChat_image.setOnClickListener(new OnChatImageClickListenter(mActivity, chatMessage));
                break;
            case 2:
                final ChatMessage.MediaContent voiceContent = (ChatMessage.MediaContent) chatMessage.getContent();
                // The duration is shown with a trailing double-quote mark, so 7 is shown as 7
                // followed by that mark.
                holder.mChar_voice_time.setText(voiceContent.duration + "\"");

                // The unread marker stays visible until the message is flagged as read.
                if (chatMessage.isReaded)
                    holder.mChar_read.setVisibility(View.GONE);
                else
                    holder.mChar_read.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams view_Parames = holder.mChat_voice.getLayoutParams();
                // The cap is 70% of the screen width; clips of 3 seconds or less get a quarter of
                // the cap, so a 1080 px screen gives a 756 cap and a 189 bubble. Longer clips
                // start at a quarter of the screen (integer division, 270 on 1080), add one
                // UnitUtil.px2dip(3.0F) step per second past 3, and are clamped to the 756 cap.
                int voice_Width = (int) (screen_width * 0.7);
                if (voiceContent.duration <= 3) {
                    voice_Width = voice_Width / 4;
                } else {
                    if (voiceContent.duration > 3) {
                        double width = screen_width / 4 + (voiceContent.duration - 3) * UnitUtil.px2dip(3.0F);
                        voice_Width = (int) (width > screen_width * 0.7 ? screen_width * 0.7 : width);
                    }

                }
                // The changed params are set back on the view so it lays out again with the new
                // width.
                view_Parames.width = voice_Width;

                holder.mChat_voice.setLayoutParams(view_Parames);

                // The voice listener receives the message, the list, this position and this
                // adapter.
                holder.mChat_voice.setOnClickListener(new OnChatVoiceClickListenter(mActivity, chatMessage, listView,
                        position, this));
                break;
        }
    }

    /**
     * Visible positions return the live child: with first visible 5 and 4 children, positions 5 to
     * 8 are on screen and position 7 maps to child 2. Off-screen positions get a detached view
     * built by getView with no convertView, whose listeners are bound just the same.
     */
    public View getViewByPosition(int position, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * 自动播放下一条语音(未读时)
     */
    public void playNextUnreadVoice(int frompos, ListView listView) {
        // Scans forward from the next position and stops at the first voice message, clicking it
        // only if unread, so a read voice message ends the chain.
        int pos = frompos + 1;
        while (pos < getCount()) {
            ChatMessage msg = (ChatMessage) getItem(pos);
            if (msg.contentType == 2) {
                // The holder comes from the row view's tag, set when getView inflated it.
                if (!msg.isReaded) {
                    ((Viewholder) getViewByPosition(pos, listView).getTag()).mChat_voice.performClick();
                }
                return;
            }
            pos++;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // After the base refresh, the list jumps to the last row only if the user is within two
        // rows of the end: with 20 messages, last visible 18 gives 2 and scrolls to 19, while last
        // visible 10 gives 10 and leaves the scroll alone.
        super.notifyDataSetChanged();
        if (mListView != null) {
            int count = mChatMessages.size() - mListView.getLastVisiblePosition();
            if (count <= 2) {
                mListView.setSelection(getCount() - 1);// listview滑动到底部
            }
        }
    }

    /**
     * One per inflated row, filled in getView and stored as the row view's tag.
     */
    public static class Viewholder {
        /**
         * 头像
         */
        public CircleImageView mChat_icon;
        /**
         * 用户名
         */
        public TextView mChat_name;
        /**
         * listview的消息内容
         */
        public TextView mChat_message;
        /**
         * listview的消息内容(图片)
         */
        public ImageView mChat_image;
        /**
         * listview的消息内容(语音)
         */
        public TextView mChat_voice;
        /**
         * listview的消息发送状态
         */
        public ProgressBar mChat_progress;
        /**
         * listview的消息发送失败
         */
        public TextView mChar_send_error;
        /**
         * 语音未读标记
         */
        public TextView mChar_read;
        /**
         * 语音时长
         */
        public TextView mChar_voice_time;
        /**
         * 消息时间
         */
        public TextView mChar_time;
        /**
         * 中间小时间
         */
        public LinearLayout mChat_timeBubble;
        /**
         * 系统时间和角标
         */
        public TextView mChar_system;
        public TextView mChar_system_time;
    }
}
