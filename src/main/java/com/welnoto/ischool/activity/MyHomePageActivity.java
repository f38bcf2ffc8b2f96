/*
 * Shows a user's profile and topics. The uid comes from the "EXTRA_DATA_UID" extra and falls back
 * to the signed-in user's uid. init starts two independent requests: one fills the name, signature
 * and avatar, and the other fetches up to TOPIC_COUNT topics and keeps those whose author has that
 * uid. Each row is the platform's two-line list item, showing a UBB summary and a chat-style time.
 * Both callbacks check canUpdateUI, so a reply after the screen closes is dropped, and failures
 * show nothing.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.DateTimeUtil;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人空间：extra "EXTRA_DATA_UID"（long，缺省为自己）的资料与他发的班级话题
 */
public class MyHomePageActivity extends ActivityBase {
    /**
     * Size of the single topic request. There is no paging, so only this user's topics among these
     * 100 can appear.
     */
    private static final int TOPIC_COUNT = 100;

    private long mUid;
    private final List<TopicV2> mTopics = new ArrayList<>();
    private BaseRecyclerAdapter<TopicV2> mAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_my_home_page;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Java evaluates the default eagerly, so getCurrentUser is read even when the extra is
        // present.
        mUid = getIntent().getLongExtra("EXTRA_DATA_UID", AppService.getInstance().getCurrentUser().uid);
        TitleView titleView = findViewById(R.id.my_home_title);
        titleView.setTitle(getString(R.string.my_home_page_title));
        titleView.setLeftButtonAsFinish(this);
        RecyclerView list = findViewById(R.id.my_home_topics);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The platform layout provides text1 and text2, and convert fills both.
        mAdapter = new BaseRecyclerAdapter<TopicV2>(this, mTopics, android.R.layout.simple_list_item_2) {
            @Override
            public void convert(BaseRecyclerHolder holder, TopicV2 item, int position, boolean isScrolling) {
                holder.setText(android.R.id.text1, Ubb.toSummaryString(item.content));
                holder.setText(android.R.id.text2, DateTimeUtil.getChatTime(item.createTs));
            }
        };
        list.setAdapter(mAdapter);
        AppService.getInstance().getUserInfoAsync(mUid, new AsyncCallbackWrapper<ApiDataResult<User>>() {
            @Override
            public void onComplete(ApiDataResult<User> result) {
                if (result.resultCode == 0 && result.data != null && canUpdateUI()) {
                    ((TextView) findViewById(R.id.my_home_name)).setText(result.data.userName);
                    ((TextView) findViewById(R.id.my_home_sign)).setText(result.data.signature);
                    GlideUtil.setAvatar(result.data.icon, (ImageView) findViewById(R.id.my_home_avatar));
                }
            }
        });
        // The request does not carry mUid, so filtering by author happens on the client below.
        AppService.getInstance().getTopicListAsync(0, TopicV2.TOPIC_TYPE_ALL, 0, TOPIC_COUNT, 0, 0, 0, 0, new AsyncCallbackWrapper<ApiDataResult<TopicV2List>>() {
            @Override
            public void onComplete(ApiDataResult<TopicV2List> result) {
                if (result.resultCode != 0 || result.data == null || result.data.topics == null || !canUpdateUI()) {
                    return;
                }
                for (TopicV2 topic : result.data.topics) {
                    // Topics with no author are skipped. For example, if 3 of 100 returned topics
                    // are by mUid, the list shows those 3.
                    if (topic.author != null && topic.author.uid == mUid) {
                        mTopics.add(topic);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
