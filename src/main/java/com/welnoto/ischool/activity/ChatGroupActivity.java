/*
 * Shows the current user's discussion groups in a pull-to-refresh list, lets the user create a new
 * group from chosen contacts, open a group chat, or leave a group. Every refresh asks the server
 * for the group list and passes a non-empty result to ChatGroupManager; an error, a non-zero
 * result code or an empty list falls back to the groups stored in the local database. Creating a
 * group runs as a chain of callbacks: make an icon, upload it, create the group on the server,
 * store the group, store its members, then refresh and open the chat. Leaving a group looks up the
 * group locally, asks the server to remove the current user, then deletes the local copy and its
 * row. A broadcast receiver registered in init and removed in onDestroy restarts the refresh
 * whenever an update event arrives.
 */
package com.welnoto.ischool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.hkyc.shouxinteacher.ischool.R;
import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.App;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.biz.ChatGroupManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.DiscussGroupHelper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.model.ContactUser;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.SwipeListView;
import com.welnoto.ischool.view.TitleView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ChatGroupActivity extends ActivityBase implements AdapterView.OnItemClickListener, OnRefreshListener {
    public static final String ACTION_REFRESH = "com.welnoto.ischool.activity.ChatGroupActivity.ACTION_REFRESH";
    @BindView(com.welnoto.ischool.R.id.chat_group_title)
    TitleView mTitleView;
    @BindView(com.welnoto.ischool.R.id.chat_group_listView)
    SwipeListView mSLV_DataList;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    public final static int REQUEST_ADD_GROUP = 1001;
    public final static int REQUEST_SHOW_GROUP = 1002;
    public final static int RESULT_REFRESH = 1003;
    public final static String EXTRA_DATA_NAME = "GroupName";
    public final static String EXTRA_DATA_PERMISSION = "GroupPermission";
    public final static String EXTRA_DATA_GID = "GroupID";

    /**
     * Replaced on every load and handed to the new adapter as the same list instance, so
     * onItemClick positions and exitGroup removals act on exactly what the adapter shows.
     */
    private List<ChatGroup> mGroupList;
    private ChatGroupAdapter mAdapter;

    private boolean exieSuccess = false;

    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.activity_chat_group;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setTitle("讨论组");
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText("创建");
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection starts with the current user already in it; the result comes back
                // through onActivityResult under REQUEST_ADD_GROUP.
                ContactUser.SelectListUser selectData = new ContactUser.SelectListUser();
                selectData.users = new ArrayList<>();
                selectData.users.add(AppService.getInstance().getCurrentUser());

                ContactListActivity.startSelect(ChatGroupActivity.this, selectData, REQUEST_ADD_GROUP, 0);
            }
        });
        mSLV_DataList.setOnItemClickListener(this);

        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setPrimaryColorsId(com.welnoto.ischool.R.color.blue);
        mRefreshLayout.setDisableContentWhenLoading(true);
        // The first load also goes through the refresh layout: autoRefresh calls onRefresh, which
        // calls getChatGroupData. Content is disabled while loading, so rows can't be tapped while
        // the list is being swapped.
        mRefreshLayout.autoRefresh();

        IntentFilter inf = new IntentFilter("com.welnoto.ischool.im.PushEvent.UpdateUI");
        // Must be matched by the unregister call in onDestroy, or the receiver would keep firing
        // into a finished activity.
        BroadcastUtil.registerReceiver(mUpdateUIReceiver, inf);
    }

    //更新页面的Receiver
    private UpdateUIReceiver mUpdateUIReceiver = new UpdateUIReceiver(this);

    /**
     * Reacts only to the update action and restarts the refresh, which reloads the whole list
     * through the same server-then-database path as a pull.
     */
    private static class UpdateUIReceiver extends BroadcastReceiver {
        private ChatGroupActivity mActivity;

        public UpdateUIReceiver(ChatGroupActivity activity) {
            WeakReference<ChatGroupActivity> mWr = new WeakReference<>(activity);
            if (mWr.get() != null) {
                this.mActivity = mWr.get();
            } else {
                this.mActivity = activity;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (TextUtils.equals(intent.getAction(), "com.welnoto.ischool.im.PushEvent.UpdateUI")) {
                mActivity.mRefreshLayout.autoRefresh();
            }
        }
    }

    @Override
    protected void onDestroy() {
        BroadcastUtil.unregisterReceiver(mUpdateUIReceiver);
        super.onDestroy();
    }

    /**
     * Server first, database as fallback. For example, a server reply with resultCode 0 but an
     * empty data list goes to getChatGroupDataFromDB, just like an onError. Both success paths
     * build a fresh adapter and end the refresh spinner.
     */
    private void getChatGroupData() {

        AsyncCallbackWrapper getChatGroupsByGidsAndGversAsyncCallback = new AsyncCallbackWrapper<ChatGroup[]>() {
            @Override
            public void onComplete(ChatGroup[] chatGroups) {
                // Arrays.asList alone returns a fixed-size list, and exitGroup later calls remove
                // on mGroupList; copying into an ArrayList keeps that removal possible.
                mGroupList = new ArrayList<>(Arrays.asList(chatGroups));
                mAdapter = new ChatGroupAdapter(ChatGroupActivity.this, mGroupList);
                // The adapter needs the list view's swipe width so each row's right-hand area
                // matches what the list expects to reveal.
                mAdapter.setRightWidth(mSLV_DataList.getRightViewWidth());
                mSLV_DataList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // Without finishRefresh the header would keep spinning and, with content disabled
                // while loading, the list would stay blocked.
                mRefreshLayout.finishRefresh();
                super.onComplete(chatGroups);
            }
        };

        IAsyncCallback syncChatTeamsCallback = new IAsyncCallback<ApiDataResult<List<ChatGroup>>>() {
            @Override
            public void onComplete(ApiDataResult<List<ChatGroup>> apiDataResult) {
                // All three conditions must hold; any failure, including an empty list, is handled
                // as a fallback to local data rather than as an error.
                if (apiDataResult.resultCode == 0 && apiDataResult.data != null && apiDataResult.data.size() != 0) {
                    //从服务器获取的群信息。
                    List<ChatGroup> groups = apiDataResult.data;
                    ChatGroupManager.safeGetChatGroupsByGidsAndGversAsync(getChatGroupsByGidsAndGversAsyncCallback, groups);
                } else {
                    getChatGroupDataFromDB();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                //不成功的话，直接从数据库取。
                getChatGroupDataFromDB();
            }
        };

        //从服务器获取群列表。
        AppService.getInstance().getGroupsAsync(syncChatTeamsCallback);
    }

    //从数据库获取群信息
    public void getChatGroupDataFromDB() {

        AsyncCallbackWrapper getChatGroupListAsyncCallback = new AsyncCallbackWrapper<List<ChatGroup>>() {
            @Override
            public void onComplete(List<ChatGroup> chatGroups) {
                // The database list is used as-is, so exitGroup's remove acts directly on the list
                // returned by getChatGroupListAsync.
                mGroupList = chatGroups;
                mAdapter = new ChatGroupAdapter(ChatGroupActivity.this, mGroupList);
                mAdapter.setRightWidth(mSLV_DataList.getRightViewWidth());
                mSLV_DataList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                mRefreshLayout.finishRefresh();
                super.onComplete(chatGroups);
            }
        };

        UserDbService.getCurrentUserInstance().getChatGroupListAsync(getChatGroupListAsyncCallback);
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, com.welnoto.ischool.R.style.transparentFrameWindowStyle, listener, names);
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact selection for a new group is handled; the request code 0 used when
        // opening a chat falls to default.
        switch (requestCode) {
            case REQUEST_ADD_GROUP:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        //创建讨论组。
                        ContactUser.SelectListUser selectData = (ContactUser.SelectListUser) data.getSerializableExtra("select_data");
                        createGroup(selectData);
                    }
                }
                break;
            default:
                break;
        }
    }

    //创建群
    private void createGroup(final ContactUser.SelectListUser selectListUser) {
        // An empty selection creates nothing. The current user is appended to the selected list so
        // the creator is always among the members sent to the server and used for the name and
        // icon.
        if (selectListUser.users.size() > 0) {
            selectListUser.users.add(AppService.getInstance().getCurrentUser());
            // Each member sent to the server carries only its uid.
            final List<ChatGroup.ChatGroupMember> members = new ArrayList<>();
            for (User user : selectListUser.users) {
                ChatGroup.ChatGroupMember member = new ChatGroup.ChatGroupMember();
                member.uid = user.uid;
                members.add(member);
            }
            // Worked out once before the async steps, so every branch below creates the group with
            // the same name.
            final String gname = DiscussGroupHelper.generateName(selectListUser.users);

            // Final step of the create flow. On a zero result code with data, it stores the group,
            // then its members, then refreshes the list and opens the chat; any other outcome
            // shows a failure message.
            final AsyncCallbackWrapper createGroupChatAsyncCallback = new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
                @Override
                public void onComplete(ApiDataResult<ChatGroup> apiDataResult) {
                    if (apiDataResult.resultCode == 0 && apiDataResult.data != null) {
                        final ChatGroup group = apiDataResult.data;
                        //                    1 保存group。
                        AsyncCallbackWrapper insertOrUpdateChatGroupAsyncCallback = new AsyncCallbackWrapper<Void>() {
                            @Override
                            public void onComplete(Void aVoid) {
                                //                   2 保存group成员。
                                AsyncCallbackWrapper saveGroupMembersCallback = new AsyncCallbackWrapper<Void>() {
                                    @Override
                                    public void onComplete(Void aVoid) {
                                        //刷新列表
                                        mRefreshLayout.autoRefresh();
                                        //                3 开始聊天
                                        HashMap<String, String> params = new HashMap<>();
                                        // Same extras onItemClick puts on its intent, so a freshly
                                        // created group opens the chat screen the same way as a
                                        // tapped row.
                                        params.put("chat_type", "2");
                                        params.put("chat_title", group.name);
                                        params.put("chatid", group.gid + "");
                                        IntentUtil.newIntent(ChatGroupActivity.this, ChatActivity.class, params, 0, true);
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                        super.onError(errorInfo);
                                        ToastyUtil.showError("群组创建失败");
                                    }
                                };

                                // Members stored locally come from the server's reply, not from
                                // the locally built members list.
                                ChatGroup.ChatGroupMember[] groupMembers = group.members.toArray(new ChatGroup.ChatGroupMember[group.members.size()]);
                                UserDbService.getCurrentUserInstance().replaceModelAsync(saveGroupMembersCallback, groupMembers);
                            }
                        };


                        UserDbService.getCurrentUserInstance().replaceModelAsync(insertOrUpdateChatGroupAsyncCallback, group);

                    } else {
                        ToastyUtil.showError("群组创建失败，请稍后再试！");
                    }
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    ToastyUtil.showError("群组创建失败，请稍后再试！");
                }
            };

//      第一步 生成头像：generateIconAsync
            final IAsyncCallback generateIconAsyncCallback = new IAsyncCallback<File>() {
                // If no icon can be made, the group is still created, with an empty icon string.
                @Override
                public void onError(ErrorInfo errorInfo) {
                    final String icon = "";
                    AppService.getInstance().createGroupChatAsync(gname, icon, members, createGroupChatAsyncCallback);
                }

                @Override
                public void onComplete(final File file) {
                    //上传群头像
                    IAsyncCallback uploadGroupChatIconCallback = new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                        @Override
                        public void onComplete(final ApiDataResult<UploadAttachResult> uploadAttachResultBackendResult) {
                            // The generated icon is a temporary file, deleted whether or not the
                            // upload worked, before the create call goes out.
                            if (file.exists()) {
                                file.delete();
                            }
                            // A reply without data gives an empty URL, and that value still goes
                            // through AttachHelper.getAttachUri before use.
                            String icon = uploadAttachResultBackendResult.data != null ?
                                    uploadAttachResultBackendResult.data.url : "";
                            icon = AttachHelper.getAttachUri(icon);
                            AppService.getInstance().createGroupChatAsync(gname, icon, members, createGroupChatAsyncCallback);
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            if (file.exists()) {
                                file.delete();
                            }
                            // A failed upload doesn't stop creation; the group is created with an
                            // empty icon.
                            final String icon = "";
                            AppService.getInstance().createGroupChatAsync(gname, icon, members, createGroupChatAsyncCallback);
                        }
                    };
                    AppService.getInstance().uploadGroupChatIconAsync(file, uploadGroupChatIconCallback);
                }
            };

            //开始执行第一步：
            DiscussGroupHelper.generateIconAsync(selectListUser.users, generateIconAsyncCallback);
        }

    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Reached by a manual pull, the autoRefresh in init, the update broadcast, and after a
        // group is saved.
        getChatGroupData();
    }

    /**
     * Reads the group from the local database to find the current user's member entry, then asks
     * the server to remove only that entry. If the group isn't stored locally, or the user isn't
     * among its members, nothing further happens and no message is shown.
     */
    private void exitGroup(final long gid, final ChatGroup groupitem) {

        // The result of the local delete is ignored; the row is removed from the list right away
        // without waiting for it.
        AsyncCallbackWrapper deleteChatGroupCallback = new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void aVoid) {
            }
        };

        AsyncCallbackWrapper groupChatRemoveMemberAsyncCallback = new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
            @Override
            public void onComplete(ApiDataResult<ChatGroup> apiDataResult) {
                // The swipe area closes whatever the server replies, so a failed exit still leaves
                // the row in its closed state.
                mSLV_DataList.hiddenRight();
                if (apiDataResult.resultCode == 0) {
                    //删除数据库中的讨论组
                    UserDbService.getCurrentUserInstance().deleteChatGroupAndMsgByGidAsync(gid, deleteChatGroupCallback);
                    // Removal is by object, not by position, and the adapter shares this list, so
                    // notifyDataSetChanged is enough to drop the row.
                    mGroupList.remove(groupitem);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastyUtil.showError("退群失败，不能退出班群！");
                }

            }
        };

        AsyncCallbackWrapper getChatGroupAsyncCallback = new AsyncCallbackWrapper<ChatGroup>() {
            @Override
            public void onComplete(ChatGroup chatGroup) {
                if (chatGroup != null) {
                    ChatGroup.ChatGroupMember currentMember = null;
                    for (ChatGroup.ChatGroupMember m : chatGroup.members) {
                        // Matches the member entry against the uid of the user currently logged
                        // in.
                        if (m.uid == AppService.getInstance().getCurrentUser().uid) {
                            currentMember = m;
                            break;
                        }
                    }
                    if (currentMember != null) {
                        List<ChatGroup.ChatGroupMember> members = new ArrayList<>();
                        members.add(currentMember);
                        AppService.getInstance().groupChatRemoveMemberAsync(gid, members, groupChatRemoveMemberAsyncCallback);
                    }
                }
            }
        };

        UserDbService.getCurrentUserInstance().getChatGroupByGidAsync(gid, getChatGroupAsyncCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //进入群聊
        final Long gid = mGroupList.get(position).gid;
        final String gname = mGroupList.get(position).name;
        Intent intent = new Intent(App.getAppContext(), ChatActivity.class);
        intent.putExtra("chatid", gid + "");
        intent.putExtra("chat_title", gname);
        intent.putExtra("chat_type", "2");
        // Uses request code 0, which onActivityResult doesn't handle, so returning from the chat
        // changes nothing here.
        startActivityForResult(intent, 0);
    }

    /**
     * A non-static inner class, so its delete listener can call the activity's exitGroup.
     */
    private class ChatGroupAdapter extends BaseAdapter {
        public final String TAG = getClass().getSimpleName();
        private Context mContext;
        private List<ChatGroup> mDataList;
        private LayoutInflater mInflater;
        /**
         * Holds the holder of the row currently being bound; it is overwritten on each getView
         * call and kept only as a scratch field.
         */
        private ViewHolder mViewHolder;
        /**
         * Stays 0, which gives the right-hand area no width, until setRightWidth is called.
         */
        private int mRightWidth = 0;

        public ChatGroupAdapter(Context aContext,
                                List<ChatGroup> aDataList) {
            super();
            this.mContext = aContext;
            this.mDataList = aDataList;
            this.mInflater = LayoutInflater.from(aContext);
        }

        public void setRightWidth(int rightWidth) {
            mRightWidth = rightWidth;
        }

        @Override
        public int getCount() {
            if (mDataList != null) {
                return mDataList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Checks only the upper bound; a position past the end gives null.
            if (mDataList != null && mDataList.size() > position) {
                return mDataList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so it changes when rows are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = mInflater.inflate(com.welnoto.ischool.R.layout.view_discussion_group_listitem, null);
                mViewHolder.mItemLeft = convertView.findViewById(com.welnoto.ischool.R.id.item_left);
                mViewHolder.mItemRight = convertView.findViewById(com.welnoto.ischool.R.id.item_right);
                mViewHolder.mIv_HeadView = convertView.findViewById(com.welnoto.ischool.R.id.mIv_HeadView);
                mViewHolder.mTv_GroupName = convertView.findViewById(com.welnoto.ischool.R.id.mTv_GroupName);
                convertView.setTag(mViewHolder);
            } else {
                // A recycled row reuses the holder stored in its tag in place of repeated
                // findViewById calls.
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            final ChatGroup groupitem = mDataList.get(position);
            //设置右侧删除区的宽度
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            // Applied on every bind, because recycled rows may come from an adapter created with a
            // different width.
            mViewHolder.mItemRight.setLayoutParams(lp1);
            //监听
            mViewHolder.mItemRight.setOnClickListener(new OnDeletelistenter(groupitem));
            // The image and name are shown only when both are present; otherwise both are cleared
            // so a recycled row doesn't keep the previous group's icon or name.
            if (groupitem != null && groupitem.image != null && groupitem.name != null) {
                GlideUtil.setMiddleImage(groupitem.image, mViewHolder.mIv_HeadView);
                mViewHolder.mTv_GroupName.setText(groupitem.name);
            } else {
                mViewHolder.mIv_HeadView.setImageDrawable(null);
                mViewHolder.mTv_GroupName.setText("");
            }
            return convertView;
        }


        public class ViewHolder {
            public RelativeLayout mItemLeft;
            public RelativeLayout mItemRight;
            public ImageView mIv_HeadView;
            public TextView mTv_GroupName;

        }

        class OnDeletelistenter implements View.OnClickListener {
            private ChatGroup groupItem;

            public OnDeletelistenter(ChatGroup groupItem) {
                this.groupItem = groupItem;
            }

            @Override
            public void onClick(View v) {
                // Passes the group's gid together with the item, so exitGroup can call the server
                // by id and then remove this exact object from the list.
                exitGroup(groupItem.gid, groupItem);
            }

        }
    }
}
