/*
 * Collects one account's message ids from the local user database on a pool thread, joins them
 * with commas and asks the server for those messages, which it then lists. Tapping a row opens its
 * url in WebViewActivity with the message attached. The empty view starts at LOADING and ends at
 * EMPTY, ERROR or GONE. mMessages is the adapter's list and is changed only on the UI thread.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.CachedThreadPool;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.PublishMessage;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务号的消息列表：extra "data" 为服务号（User，uid 为服务号 id）。本地收到的该服务号消息按时间倒序，
 * 内容向服务器取；点一条打开它的网页。
 */
public class ServiceListActivity extends ActivityBase {
    /**
     * Shared with the adapter, so it is refilled in place and each refill is followed by
     * notifyDataSetChanged.
     */
    private final List<ServiceChatMessage.Message> mMessages = new ArrayList<>();
    private BaseRecyclerAdapter<ServiceChatMessage.Message> mAdapter;
    private ListEmptyView mEmptyView;
    /**
     * Taken from the data extra; beforeInit closes the screen when the extra is missing.
     */
    private User mAccount;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_title_list;
    }

    @Override
    protected void beforeInit() {
        mAccount = (User) getIntent().getSerializableExtra("data");
        if (mAccount == null) {
            finish();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TitleView titleView = findViewById(R.id.titleView);
        titleView.setTitle(mAccount.userName);
        titleView.setLeftButtonAsFinish(this);
        mEmptyView = findViewById(R.id.emptyView);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseRecyclerAdapter<ServiceChatMessage.Message>(this, mMessages, R.layout.layout_item_service_message) {
            @Override
            public void convert(BaseRecyclerHolder holder, ServiceChatMessage.Message item, int position, boolean isScrolling) {
                holder.setText(R.id.service_title, item.title);
                holder.setText(R.id.service_summary, item.summary);
                holder.setAvatarByUrl(R.id.service_image, item.image);
            }
        };
        mAdapter.setOnItemClickListener((rv, view, position) -> {
            ServiceChatMessage.Message message = mMessages.get(position);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.WEBVIEW_TITLE, message.title);
            intent.putExtra(WebViewActivity.WEBVIEW_URL, message.url);
            // The message also goes along as share_data, the extra that ShareActivity reads.
            intent.putExtra("share_data", message);
            startActivity(intent);
        });
        recyclerView.setAdapter(mAdapter);
        mEmptyView.setEmptyView(ListEmptyView.Status.LOADING);
        loadMessages();
    }

    private void loadMessages() {
        // Without a database for the current user, EMPTY is shown and no request is made.
        final UserDbService db = UserDbService.getCurrentUserInstance();
        if (db == null) {
            mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
            return;
        }
        // The query runs off the UI thread; only the joined id string comes back, through
        // runOnUiThread.
        CachedThreadPool.getInstance().execute(() -> {
            List<String> mids = new ArrayList<>();
            // from is quoted because it is an SQL keyword. The uid is bound as a string, and rows
            // come newest first, which sets the order of the ids.
            for (PublishMessage m : db.queryModels(PublishMessage.class, "WHERE \"from\"=? ORDER BY ts DESC", "" + mAccount.uid)) {
                // Rows without a message id are skipped. For example, ids a, empty and b join to
                // "a,b" with no empty entry.
                if (!TextUtils.isEmpty(m.pmsgid)) {
                    mids.add(m.pmsgid);
                }
            }
            runOnUiThread(() -> showMessages(TextUtils.join(",", mids)));
        });
    }

    private void showMessages(String mids) {
        // No stored ids means there is nothing to ask for, so the request is skipped.
        if (mids.isEmpty()) {
            mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
            return;
        }
        AppService.getInstance().getServiceMessagesByMidsAsync(mids, new AsyncCallbackWrapper<ApiDataResult<List<ServiceChatMessage>>>() {
            @Override
            public void onComplete(ApiDataResult<List<ServiceChatMessage>> result) {
                // Nothing is touched when canUpdateUI is false.
                if (!canUpdateUI()) {
                    return;
                }
                // The list is cleared before the null checks, so a reply without data ends as
                // EMPTY and leaves no stale rows.
                mMessages.clear();
                if (result != null && result.data != null) {
                    // The reply comes in groups; each group's messageList is appended in server
                    // order, and groups with a null list are skipped.
                    for (ServiceChatMessage group : result.data) {
                        if (group.messageList != null) {
                            mMessages.addAll(group.messageList);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                mEmptyView.setEmptyView(mMessages.isEmpty() ? ListEmptyView.Status.EMPTY : ListEmptyView.Status.GONE);
            }

            @Override
            public void onError(ErrorInfo error) {
                if (canUpdateUI()) {
                    // Only the empty view changes on failure; the list keeps whatever it held.
                    mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
                }
            }
        });
    }
}
