/*
 * Lists recent conversations from the current user's local database. The list reloads on every
 * resume and whenever an update-UI or main-page broadcast arrives. The list is a SwipeListView
 * built in code and added to the frame layout. A type-1 row opens the service list for an account
 * built from the row and then zeroes its unread count; any other type opens ChatActivity with the
 * type as a string. In the starting intent, a chat_type of "1" opens the service list, and any
 * other non-null type opens that chat directly.
 */
package com.welnoto.ischool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.MessageListAdapter;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.SXPacketListener;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.view.SwipeListView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近的会话：未读数、左滑删除，点一条打开聊天（服务号打开它的消息列表）。
 * 带 chat_type 等 extra 启动时（通知栏消息）直接打开那个会话。
 */
public class RecentMessageActivity extends ActivityBase implements AdapterView.OnItemClickListener {
    TitleView mTitleView;
    FrameLayout mFrameLayout;

    private SwipeListView mListView;
    private MessageListAdapter mAdapter;
    private final List<RecentContact> mContacts = new ArrayList<>();

    /**
     * The intent's contents are ignored; any matching action triggers a full reload.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    /**
     * 未读数变了：首页的消息角标据此刷新
     */
    public static void updateMessageNewCount() {
        BroadcastUtil.sendBroadcast(new Intent(SXPacketListener.ACTION_UPDATE_MAIN_PAGE));
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_recent_message;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setTitle(getString(R.string.recent_message_title));
        mTitleView.setLeftButtonAsFinish(this);
        mListView = new SwipeListView(this);
        mFrameLayout.addView(mListView);
        mAdapter = new MessageListAdapter(this, mContacts, mListView);
        // The adapter is given the swipe area width, read from the list itself.
        mAdapter.setRightWidth(mListView.getRightViewWidth());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        IntentFilter filter = new IntentFilter(SXPacketListener.ACTION_UPDATE_UI);
        filter.addAction(SXPacketListener.ACTION_UPDATE_MAIN_PAGE);
        // Registered in init and unregistered in onDestroy, so the receiver lives as long as this
        // activity instance.
        BroadcastUtil.registerReceiver(mReceiver, filter);

        String type = getIntent().getStringExtra("chat_type");
        // Extra values arrive as strings. "1" is the service type, the same code as contactType 1
        // in onItemClick.
        if ("1".equals(type)) {
            startActivity(new Intent(this, ServiceListActivity.class).putExtra("data", getIntent().getSerializableExtra("data")));
        } else if (type != null) {
            openChat(type, getIntent().getStringExtra("chatid"), getIntent().getStringExtra("chat_title"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume shows changes made while another screen was in front.
        load();
    }

    @Override
    protected void onDestroy() {
        BroadcastUtil.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void load() {
        UserDbService db = UserDbService.getCurrentUserInstance();
        // With no database instance, the list is left as it was.
        if (db == null) {
            return;
        }
        db.getRecentContactListInMainPageAsync(new AsyncCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onComplete(List<RecentContact> contacts) {
                // Replaces the contents in place, because the adapter holds this same list object.
                mContacts.clear();
                mContacts.addAll(contacts);
                mAdapter.notifyDataSetChanged();
            }
        }, 200);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecentContact contact = mContacts.get(position);
        if (contact.contactType == 1) {
            User account = new User();
            // For a service row, contactId must parse as a long, or this throws
            // NumberFormatException.
            account.uid = Long.parseLong(contact.contactId);
            account.userName = contact.contactName;
            account.icon = contact.icon;
            startActivity(new Intent(this, ServiceListActivity.class).putExtra("data", account));
            // The badge broadcast goes out only after the database write that zeroes the count
            // completes.
            UserDbService.getCurrentUserInstance().updateRecentContactNewMessageCountAsync(1, contact.contactId, 0, new AsyncCallbackWrapper<Void>() {
                @Override
                public void onComplete(Void v) {
                    updateMessageNewCount();
                }
            });
        } else {
            // Passes the type as its decimal string, the same form the notification path supplies
            // in chat_type.
            openChat(String.valueOf(contact.contactType), contact.contactId, contact.contactName);
        }
    }

    private void openChat(String type, String chatId, String title) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("chat_type", type);
        intent.putExtra("chatid", chatId);
        intent.putExtra("chat_title", title);
        startActivity(intent);
    }
}
