/*
 * Shows one conversation and sends text, image and voice messages into it. beforeInit reads the
 * intent extras and closes the screen when there is no logged-in user or no chat id. init wires
 * the views and starts two loads. loadLocal reads the stored conversation into mMessages, clears
 * its unread count and runs again on every UpdateUI broadcast. loadServer fetches the latest 20
 * messages, stores the new ones and then calls loadLocal. Outgoing messages are built by
 * newMessage, appended to mMessages so they show at once, and handed to SendMessageHelper.
 */
package com.welnoto.ischool.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ChatListAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.biz.ChatGroupManager;
import com.welnoto.ischool.biz.UserManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.CachedThreadPool;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.SXPacketListener;
import com.welnoto.ischool.im.SendMessageHelper;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.IMMessage;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.media.AmrRecorder;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.GroupNoticeDialog;
import com.welnoto.ischool.view.TitleView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 与一个用户（chat_type "0"）或讨论组（"2"）的聊天；chatid 为其 uid 或 gid，chat_title 为标题。
 * 消息取自本地库，并向后台补取最近的；可发文本、图片与语音，
 * 收到的消息由推送连接存入本地库，UpdateUI 广播时重新读出。
 */
public class ChatActivity extends ActivityBase {
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_GROUP_INFO = 2;
    /**
     * Limit passed to AmrRecorder.startRecord on each press.
     */
    private static final int MAX_VOICE_SECONDS = 60;
    // 本次运行中已显示过群公告的讨论组
    private static final Set<String> sNoticeShown = new HashSet<>();

    /**
     * Parsed from the chat_type string. The value 2 selects group handling throughout; any other
     * value means a private chat.
     */
    private int mChatType;
    private String mChatId;
    private String mTitle;
    /**
     * Loaded asynchronously in init and again after a rename. While it is null, newMessage sends
     * gver 0 and showDetail ignores taps in a group chat.
     */
    private ChatGroup mGroup;
    private LoginUser mMe;

    private TitleView mTitleView;
    private ListView mListView;
    private EditText mInput;
    private Button mRecord;
    /**
     * The adapter's backing list. loadLocal refills it in place and newMessage appends to it, so
     * the adapter always holds the same list instance.
     */
    private final List<ChatMessage> mMessages = new ArrayList<>();
    private ChatListAdapter<ChatMessage> mAdapter;
    /**
     * Cache of senders keyed by uid. It persists across loadLocal runs, so fillUsers asks the
     * server only for uids it has not seen yet.
     */
    private final Map<Long, User> mUsers = new HashMap<>();
    private AmrRecorder mRecorder;
    /**
     * The file for the current press. It is created on ACTION_DOWN and read again in the
     * recorder's onComplete.
     */
    private File mVoiceFile;

    /**
     * Any UpdateUI broadcast reloads the whole conversation from the database, whichever chat
     * triggered it.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadLocal();
        }
    };

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_chat;
    }

    @Override
    protected void beforeInit() {
        String type = getIntent().getStringExtra("chat_type");
        // A missing chat_type counts as 0, which is a private chat.
        mChatType = type == null ? 0 : Integer.parseInt(type);
        mChatId = getIntent().getStringExtra("chatid");
        mTitle = getIntent().getStringExtra("chat_title");
        mMe = AppService.getInstance().getCurrentUser();
        // Finishing here makes ActivityBase.onCreate return before the layout is set and before
        // init runs.
        if (mMe == null || TextUtils.isEmpty(mChatId)) {
            finish();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView = findViewById(R.id.chat_title_view);
        mListView = findViewById(R.id.chat_list);
        mInput = findViewById(R.id.chat_input);
        mRecord = findViewById(R.id.chat_record);
        mTitleView.setTitle(mTitle == null ? "" : mTitle);
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText(getString(R.string.chat_detail));
        mTitleView.setRightButtonOnClickListener(v -> showDetail());
        mAdapter = new ChatListAdapter<>(this, mMessages, mListView);
        mListView.setAdapter(mAdapter);

        findViewById(R.id.chat_send).setOnClickListener(v -> sendText());
        findViewById(R.id.chat_image_btn).setOnClickListener(v -> Matisse.from(this)
                .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG)).maxSelectable(1).forResult(REQUEST_IMAGE));
        findViewById(R.id.chat_voice_switch).setOnClickListener(this::switchVoice);
        initRecorder();

        if (mChatType == 2) {
            ChatGroupManager.safeGetChatGroupByGidAsync(Long.parseLong(mChatId), new AsyncCallbackWrapper<ChatGroup>() {
                @Override
                public void onComplete(ChatGroup group) {
                    mGroup = group;
                }
            });
            // Set.add returns false for a gid that is already present, so the notice shows once
            // per group for the life of the process.
            if (sNoticeShown.add(mChatId)) {
                new GroupNoticeDialog(this).show();
            }
        }
        // The receiver stays registered until onDestroy.
        BroadcastUtil.registerReceiver(mReceiver, new IntentFilter(SXPacketListener.ACTION_UPDATE_UI));
        loadLocal();
        loadServer();
    }

    @Override
    protected void onDestroy() {
        BroadcastUtil.unregisterReceiver(mReceiver);
        if (mRecorder != null) {
            mRecorder.stopRecord();
        }
        super.onDestroy();
    }

    private int target() {
        // The same target is used for the history request and for the packets that parse its
        // results.
        return mChatType == 2 ? IMMessage.TARGET_GROUP : IMMessage.TARGET_PRIVATE;
    }

    /**
     * 读出本地库中的会话，并把它的未读数清零
     */
    private void loadLocal() {
        UserDbService db = UserDbService.getCurrentUserInstance();
        if (db == null) {
            return;
        }
        db.getChatMessagesAsync(mChatType, mChatId, new AsyncCallbackWrapper<List<ChatMessage>>() {
            @Override
            public void onComplete(List<ChatMessage> messages) {
                // The database answers asynchronously, so a screen closed in the meantime is left
                // untouched.
                if (!canUpdateUI()) {
                    return;
                }
                mMessages.clear();
                mMessages.addAll(messages);
                fillUsers();
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mMessages.size() - 1);
            }
        });
        // The unread count is reset on every reload, including reloads triggered by broadcasts
        // while the chat is open. The recent-messages badge is then refreshed.
        db.updateRecentContactNewMessageCountAsync(mChatType, mChatId, 0, new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void v) {
                RecentMessageActivity.updateMessageNewCount();
            }
        });
    }

    /**
     * 向后台取最近的消息，本地没有的存入本地库后重新读出
     */
    private void loadServer() {
        // Requests the 20 most recent messages of this chat from the server.
        AppService.getInstance().getChatHistoryAsync(target(), mChatId, 20, new AsyncCallbackWrapper<ApiDataResult<JSONArray>>() {
            @Override
            public void onComplete(final ApiDataResult<JSONArray> result) {
                final UserDbService db = UserDbService.getCurrentUserInstance();
                if (result.resultCode != 0 || result.data == null || db == null) {
                    return;
                }
                // Parsing and database inserts run on a pool thread. Only the reload goes back to
                // the main thread.
                CachedThreadPool.getInstance().execute(() -> {
                    boolean added = false;
                    for (int i = 0; i < result.data.length(); i++) {
                        IMPack pack = new IMPack();
                        pack.target = target();
                        // The server item's sid becomes the pack id and the whole JSON object
                        // becomes the packet body, so processPacket parses it the same way as a
                        // packet that came in over the push connection.
                        pack.id = result.data.optJSONObject(i).optLong("sid");
                        pack.data = result.data.optJSONObject(i).toString();
                        ChatMessage msg = (ChatMessage) SXPacketListener.getInstance().processPacket(pack);
                        // Messages sent by the current user are stored as read. All other fetched
                        // messages are stored as unread.
                        msg.isReaded = isMine(msg);
                        // added becomes true if any insert reports a new message. For example, 3
                        // items of which 1 is new cause one reload; 0 new items cause none.
                        added |= db.insertChatMessageIfNew(msg);
                    }
                    if (added) {
                        runOnUiThread(() -> loadLocal());
                    }
                });
            }
        });
    }

    private boolean isMine(ChatMessage msg) {
        // Compared as strings because from holds the sender's uid as decimal text.
        return String.valueOf(mMe.uid).equals(msg.from);
    }

    /**
     * 消息的发送者资料（头像、名字）
     */
    private void fillUsers() {
        List<Long> missing = new ArrayList<>();
        // First pass: take each known sender from the cache and collect each unknown uid once. For
        // example, senders 5, 7 and 5 with an empty cache produce a request for [5, 7].
        for (ChatMessage msg : mMessages) {
            long uid = Long.parseLong(msg.from);
            msg.fromUser = mUsers.get(uid);
            if (msg.fromUser == null && !missing.contains(uid)) {
                missing.add(uid);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        UserManager.safeGetUsersByUidsAsync(new AsyncCallbackWrapper<User[]>() {
            @Override
            public void onComplete(User[] users) {
                // If the lookup fails or the screen has closed, messages stay without sender data,
                // and the next loadLocal asks again.
                if (users == null || !canUpdateUI()) {
                    return;
                }
                for (User user : users) {
                    if (user != null) {
                        mUsers.put(user.uid, user);
                    }
                }
                // Second pass: every message reads its sender from the refilled cache.
                for (ChatMessage msg : mMessages) {
                    msg.fromUser = mUsers.get(Long.parseLong(msg.from));
                }
                mAdapter.notifyDataSetChanged();
            }
        }, missing);
    }

    /**
     * 由我发给本会话的新消息，已加入列表
     */
    private ChatMessage newMessage() {
        ChatMessage msg;
        if (mChatType == 2) {
            GroupChatMessage group = new GroupChatMessage();
            // Uses the loaded group's version, or 0 if the group has not arrived yet.
            group.gver = mGroup == null ? 0 : mGroup.version;
            msg = group;
        } else {
            msg = new PrivateChatMessage();
        }
        msg.from = String.valueOf(mMe.uid);
        msg.to = mChatId;
        // Timestamp in seconds, not milliseconds.
        msg.ts = System.currentTimeMillis() / 1000;
        msg.isReaded = true;
        msg.fromUser = mMe;
        // Added before sending so the message appears immediately. Callers notify the adapter
        // themselves.
        mMessages.add(msg);
        return msg;
    }

    private void sendText() {
        String text = mInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        ChatMessage msg = newMessage();
        msg.setContent(text, ChatMessage.CONTENT_TYPE_TEXT, true);
        mInput.setText("");
        mAdapter.notifyDataSetChanged();
        SendMessageHelper.sendMessage(this, msg);
    }

    private void switchVoice(View view) {
        // Switches between typing and hold-to-talk. The record button and the text box are never
        // visible at the same time.
        boolean voice = mRecord.getVisibility() != View.VISIBLE;
        mRecord.setVisibility(voice ? View.VISIBLE : View.GONE);
        mInput.setVisibility(voice ? View.GONE : View.VISIBLE);
        ((android.widget.TextView) view).setText(voice ? R.string.chat_keyboard : R.string.chat_voice);
    }

    /**
     * 按住录音，松开发送（不足 1 秒不发）
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initRecorder() {
        mRecorder = new AmrRecorder();
        mRecorder.setRecorderListener(new AmrRecorder.RecorderListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String errorMsg) {
                mRecord.setText(R.string.chat_record_hold);
                ToastyUtil.showError(errorMsg);
            }

            @Override
            public void onComplete(int duration) {
                mRecord.setText(R.string.chat_record_hold);
                // A recording shorter than 1 is deleted rather than sent, and the user is warned.
                if (duration < 1) {
                    mVoiceFile.delete();
                    ToastyUtil.showWarning(getString(R.string.chat_record_short));
                    return;
                }
                // The voice message is built and sent only while the screen is still open.
                if (canUpdateUI()) {
                    ChatMessage msg = newMessage();
                    SendMessageHelper.sendVoiceMessage(ChatActivity.this, msg, mVoiceFile.getPath(), duration);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDurationChanged(int duration) {
            }

            @Override
            public void onVolumeLevelChanged(int level) {
            }
        });
        mRecord.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A new file is made for each press, named from the current uid. If creating the
                // file or starting the recorder fails, the label stays unchanged and the release
                // only calls stopRecord.
                mVoiceFile = LocalStorageHelper.createChatAudioFile(String.valueOf(mMe.uid));
                if (mVoiceFile != null && mRecorder.startRecord(mVoiceFile.getPath(), MAX_VOICE_SECONDS)) {
                    mRecord.setText(R.string.chat_record_release);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Lifting the finger or cancelling the gesture stops the recording. The listener's
                // onComplete or onError then decides what happens next.
                mRecorder.stopRecord();
            }
            // Returning true consumes the whole gesture, so the ACTION_UP and ACTION_CANCEL events
            // reach this listener.
            return true;
        });
    }

    private void showDetail() {
        if (mChatType == 2) {
            // The group's name and permission are unknown until it loads, so the tap is ignored
            // until then.
            if (mGroup == null) {
                return;
            }
            Intent intent = new Intent(this, ChatGroupDetailInfoActivity.class);
            intent.putExtra(ChatGroupActivity.EXTRA_DATA_GID, mChatId);
            intent.putExtra(ChatGroupActivity.EXTRA_DATA_NAME, mGroup.name);
            intent.putExtra(ChatGroupActivity.EXTRA_DATA_PERMISSION, mGroup.permission);
            startActivityForResult(intent, REQUEST_GROUP_INFO);
        } else {
            Intent intent = new Intent(this, UserDetailActivity.class);
            // In a private chat, the chat id is the other user's uid.
            intent.putExtra(UserDetailActivity.EXTRA_DATA_ID, Long.parseLong(mChatId));
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a detail screen that returns no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_IMAGE) {
            List<String> paths = Matisse.obtainPathResult(data);
            // Only the first path is sent, since the picker allows one selection.
            if (paths != null && !paths.isEmpty()) {
                ChatMessage msg = newMessage();
                SendMessageHelper.sendImageMessage(this, msg, paths.get(0));
                mAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_GROUP_INFO) {
            // Leaving the group closes the chat. A rename updates the title and fetches the group
            // again.
            if (data.getBooleanExtra(ChatGroupDetailInfoActivity.EXTRA_DATA_EXIT, false)) {
                finish();
            } else if (data.hasExtra(ChatGroupDetailInfoActivity.EXTRA_DATA_GROUP_NAME)) {
                mTitle = data.getStringExtra(ChatGroupDetailInfoActivity.EXTRA_DATA_GROUP_NAME);
                mTitleView.setTitle(mTitle);
                ChatGroupManager.safeGetChatGroupByGidAsync(Long.parseLong(mChatId), new AsyncCallbackWrapper<ChatGroup>() {
                    @Override
                    public void onComplete(ChatGroup group) {
                        mGroup = group;
                    }
                });
            }
        }
    }
}
