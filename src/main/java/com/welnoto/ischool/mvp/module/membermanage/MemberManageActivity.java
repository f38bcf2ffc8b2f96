/*
 * Lists the students of the group last selected in RuntimeConfig, one avatar-and-name row each.
 * init sets the title, binds a RecyclerView to mMembers and shows the loading state, then asks
 * AppService for the group's child list. The callback replaces the contents of mMembers and
 * switches the empty view between EMPTY, GONE and ERROR. The adapter and the callback share
 * mMembers, so the list is changed only inside the callback, right before notifyDataSetChanged.
 */
package com.welnoto.ischool.mvp.module.membermanage;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.ChildList;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员管理：班主任查看当前班级（RuntimeConfig 中选中的班级）的学生
 */
public class MemberManageActivity extends ActivityBase {
    private final List<User> mMembers = new ArrayList<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_title_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A selected group must exist here, because its nickName and gid are read directly without
        // a null check.
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        TitleView titleView = findViewById(R.id.titleView);
        titleView.setTitle(getString(R.string.member_manage_title, group.nickName));
        titleView.setLeftButtonAsFinish(this);
        final ListEmptyView emptyView = findViewById(R.id.emptyView);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final BaseRecyclerAdapter<User> adapter = new BaseRecyclerAdapter<User>(this, mMembers, R.layout.layout_item_app) {
            @Override
            public void convert(BaseRecyclerHolder holder, User item, int position, boolean isScrolling) {
                holder.setAvatarByUrl(R.id.icon, item.icon);
                holder.setText(R.id.title, item.userName);
            }
        };
        recyclerView.setAdapter(adapter);
        emptyView.setEmptyView(ListEmptyView.Status.LOADING);
        AppService.getInstance().getClassChildInfoListAsync(group.gid, new AsyncCallbackWrapper<ApiDataResult<ChildList>>() {
            @Override
            public void onComplete(ApiDataResult<ChildList> result) {
                // When canUpdateUI() reports false, the reply is ignored and mMembers and the
                // views stay untouched.
                if (!canUpdateUI()) {
                    return;
                }
                // Clearing before adding makes the list match the server's children exactly; a
                // null result, data or childs leaves it empty, so EMPTY is shown.
                mMembers.clear();
                if (result != null && result.data != null && result.data.childs != null) {
                    mMembers.addAll(result.data.childs);
                }
                adapter.notifyDataSetChanged();
                emptyView.setEmptyView(mMembers.isEmpty() ? ListEmptyView.Status.EMPTY : ListEmptyView.Status.GONE);
            }

            @Override
            public void onError(ErrorInfo error) {
                // On error only the status view changes; mMembers keeps whatever it held.
                if (canUpdateUI()) {
                    emptyView.setEmptyView(ListEmptyView.Status.ERROR);
                }
            }
        });
    }
}
