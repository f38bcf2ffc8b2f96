/*
 * Shows one chat group's details: its name, a grid of member avatars, and actions to start a chat,
 * leave the group, rename it, add members and report it. init reads the group id, name and
 * permission bits from the intent, and initData then loads the group by id. Once it arrives, the
 * users for its member uids are loaded and the grid adapter is built, with a trailing "+" entry.
 * Rename and add-member screens return through onActivityResult, and updateGroup then re-fetches
 * the group by id and version and rebuilds the grid. Every successful change sets shouldRefresh,
 * so onDestroy broadcasts a UI update.
 */
package com.welnoto.ischool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.biz.ChatGroupManager;
import com.welnoto.ischool.biz.UserManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.model.ContactUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.mvp.module.report.ReportActivity;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.NoScrollingGridView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only the start-chat and exit buttons use this class's onClick; the other views get lambdas or
 * anonymous listeners.
 */
public class ChatGroupDetailInfoActivity extends ActivityBase implements View.OnClickListener {

    /**
     * The same key serves three purposes: it brings the initial name in, sends the current name to
     * EditGroupNameActivity, and returns the new name to the caller after a rename.
     */
    public static final String EXTRA_DATA_GROUP_NAME = "GroupName";
    /**
     * Set to true in the result after the user has left the group, so the caller can tell a leave
     * from a rename.
     */
    public static final String EXTRA_DATA_EXIT = "ExitGroup";

    /**
     * These view fields are assigned by ChatGroupDetailInfoActivity_ViewBinding and cleared to
     * null when it unbinds.
     */
    @BindView(R.id.mTitleBar)
    TitleView mMTitleBar;
    @BindView(R.id.mView_GroupName)
    RelativeLayout mView_GroupName;
    @BindView(R.id.group_name)
    TextView mTvGroupName;
    @BindView(R.id.mGV_DataList)
    NoScrollingGridView mGV_DataList;
    @BindView(R.id.mBtn_Start_Chat)
    Button mBtn_StartChat;
    @BindView(R.id.mBtn_ExitAndDelete)
    Button mBtn_ExitAndDelete;
    @BindView(R.id.report_group)
    TextView mTvReport;

    /**
     * This stays null until the first member load succeeds; updateGroup calls mAdapter.setData, so
     * it depends on that load having happened.
     */
    private ChatGroupDetailInfoAdapter mAdapter;
    private String mGroupName;
    /**
     * The list is replaced on each member load, not mutated; the adapter holds the same reference
     * and appends the "+" entry to it.
     */
    private List<User> mDataList = new ArrayList<>();
    /**
     * Bit flags from the intent, defaulting to 0, which fails every check: 0x100 gates renaming,
     * 0x10 gates leaving and 4 gates adding members.
     */
    private long mGroupPermission;
    private static final int REQUEST_ADD_MEMBER = 1001;
    private static final int REQUEST_EDIT_NAME = 1002;

    /**
     * Null until the group fetch returns; the report, rename and exit handlers return early while
     * it is null.
     */
    private ChatGroup mGroup;

    /**
     * 讨论组GID
     */
    private long mGID;

    /**
     * Set after a successful rename, member add or exit, so that onDestroy sends the UI-update
     * broadcast.
     */
    boolean shouldRefresh = false;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_discussion_group_detail_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // GroupID arrives as a string and is parsed to a long; a non-numeric value throws
        // NumberFormatException.
        mGID = Long.valueOf(getIntent().getStringExtra("GroupID"));
        mGroupName = getIntent().getStringExtra(EXTRA_DATA_GROUP_NAME);
        mGroupPermission = getIntent().getLongExtra("GroupPermission", 0);
        // bindViews shows the intent's name before the group loads; initData runs last because its
        // callbacks write to the views.
        bindViews();
        setTitle();
        setListenter();
        initData();
    }

    private void setTitle() {
        mMTitleBar.setLeftButtonAsFinish(this);
        mMTitleBar.setTitle(R.string.discussion_group_detail_info_activity_title);
    }

    private void bindViews() {
        mView_GroupName.setClickable(false);
        // A missing name shows as empty text instead of "null".
        mTvGroupName.setText(mGroupName == null ? "" : mGroupName);
    }

    private void setListenter() {
        mBtn_StartChat.setOnClickListener(this);
        mBtn_ExitAndDelete.setOnClickListener(this);

        // Reporting needs the gid of the loaded group, so taps before the load finishes are
        // ignored.
        mTvReport.setOnClickListener(view -> {
            if (mGroup == null) {
                return;
            }
            ReportActivity.Companion.start(this, mGroup.gid);
        });

        mView_GroupName.setOnClickListener(view -> {
            // The permission is checked before the null-group test, so a user without the bit is
            // warned even before the load; for example 0x110 & 0x100 = 0x100, which passes.
            if ((mGroupPermission & 0x100L) == 0) {
                ToastyUtil.showWarning(getString(R.string.group_permission_no));
                return;
            }
            if (mGroup == null) {
                return;
            }
            Intent intent = new Intent(ChatGroupDetailInfoActivity.this, EditGroupNameActivity.class);
            intent.putExtra(EXTRA_DATA_GROUP_NAME, mGroup.name);
            intent.putExtra("GroupId", mGroup.gid);
            // An OK result carries a ChatGroup under "Group", which onActivityResult passes to
            // updateGroup.
            startActivityForResult(intent, REQUEST_EDIT_NAME);
        });
    }

    private void initData() {
        AsyncCallbackWrapper<User[]> getUsersCallback = new AsyncCallbackWrapper<User[]>() {
            @Override
            public void onComplete(User[] models) {
                // A null user array leaves the grid without an adapter.
                if (models != null) {
                    mDataList = new ArrayList<>(Arrays.asList(models));
                    // mGroup is already set here, because the user load is only started from the
                    // group callback; passing true makes the adapter append the "+" entry to
                    // mDataList itself.
                    mAdapter = new ChatGroupDetailInfoAdapter(ChatGroupDetailInfoActivity.this, mDataList,mGroup.members,true);
                    //默认添加最后一个“+”按钮
                    mAdapter.notifyDataSetChanged();
                    mGV_DataList.setAdapter(mAdapter);

                }
            }
        };
        AsyncCallbackWrapper<ChatGroup> getGroupCallback = new AsyncCallbackWrapper<ChatGroup>() {
            @Override
            public void onComplete(ChatGroup group) {
                if (group != null) {
                    mGroup = group;
                    List<Long> list = new ArrayList<>();
                    // Uids are collected in member order, and the loaded users are shown in the
                    // order returned.
                    for (ChatGroup.ChatGroupMember groupMember : group.members) {
                        list.add(groupMember.uid);
                    }
                    UserManager.safeGetUsersByUidsAsync(getUsersCallback, list);
                } else {
                    // A null group is treated as a dropped group: warn and close the screen.
                    ToastyUtil.showWarning(getString(R.string.group_drop));
                    finish();
                }
            }
        };
        ChatGroupManager.safeGetChatGroupByGidAsync(mGID, getGroupCallback);

    }

    /**
     * 显示对话框
     *
     * @param title
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> data, String title) {
        SelectDialog dialog = new SelectDialog(ChatGroupDetailInfoActivity.this, R.style.transparentFrameWindowStyle, listener, data, title);
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBtn_Start_Chat: //发起群聊
                // ChatActivity receives string extras: chat_type "2", the current name as the
                // title, and the group id; this screen then closes.
                HashMap<String, String> map = new HashMap<>();
                map.put("chat_type", "2");
                map.put("chat_title", mGroupName);
                map.put("chatid", String.valueOf(mGID));
                IntentUtil.newIntent(this, ChatActivity.class, map, 0, true);
                finish();
                break;
            case R.id.mBtn_ExitAndDelete: //退出讨论组
                // Leaving requires bit 0x10; for example a permission value of 0x104 gives 0 here
                // and only shows a warning.
                if ((mGroupPermission & 0x10L) == 0) {
                    ToastyUtil.showWarning(getString(R.string.group_permission_no));
                    return;
                }
                // The dialog offers a single option, so index 0 is the confirmation.
                List<String> list = new ArrayList<>();
                list.add(ResourceHelper.getString(R.string.affirm));
                showDialog(new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (i == 0) {
                            exitGroup();
                        }
                    }
                }, list, getString(R.string.discussion_group_detail_info_activity_delete_and_exit_dialog));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A cancelled selection returns nothing; on OK the chosen users come back under
            // "select_data".
            case REQUEST_ADD_MEMBER:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // This relies on data being non-null whenever the result is RESULT_OK.
                ContactUser.SelectListUser listUser = (ContactUser.SelectListUser) data.getSerializableExtra("select_data");
                addGroupMembers(listUser);
                break;
            case REQUEST_EDIT_NAME:
                if (resultCode != RESULT_OK) {
                    return;
                }
                ChatGroup resultGroup = (ChatGroup) data.getSerializableExtra("Group");
                updateGroup(resultGroup);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The group is re-fetched using the gid and version of the passed group; the refreshed group
     * then drives the member grid, the shown name, the recent-contact entry and the activity
     * result.
     */
    private void updateGroup(ChatGroup group) {
        AsyncCallbackWrapper<User[]> getUsersCallback = new AsyncCallbackWrapper<User[]>() {
            @Override
            public void onComplete(User[] models) {
                if (models != null) {
                    shouldRefresh = true;
                    mDataList = new ArrayList<>(Arrays.asList(models));
                    // The existing adapter is reused; setData replaces the list and the nickname
                    // map but does not add "+", so insertAddButton follows.
                    mAdapter.setData(mDataList,mGroup.members);
                    mAdapter.insertAddButton();//添加“+”按钮
                    mAdapter.notifyDataSetChanged();
                    mGV_DataList.setAdapter(mAdapter);
                }
            }
        };
        AsyncCallbackWrapper<ChatGroup> getGroupCallback = new AsyncCallbackWrapper<ChatGroup>() {
            @Override
            public void onComplete(final ChatGroup resultGroup) {
                if (resultGroup != null) {
                    shouldRefresh = true;
                    // mGroup is assigned before the user fetch starts, so getUsersCallback reads
                    // the new member nicknames.
                    mGroup = resultGroup;
                    List<Long> list = new ArrayList<>();
                    for (ChatGroup.ChatGroupMember groupMember : resultGroup.members) {
                        list.add(groupMember.uid);
                    }
                    UserManager.safeGetUsersByUidsAsync(getUsersCallback, list);
                    /**
                     * 更新群名称
                     */
                    mGroupName = resultGroup.name;
                    mTvGroupName.setText(mGroupName == null ? "" : mGroupName);
                    // After the recent-contact row (type 2) gets the new name and image in the
                    // local database, a UI-update broadcast is sent from that write's callback.
                    UserDbService.getCurrentUserInstance().updateRecentContactNameIcon(2,resultGroup.gid,resultGroup.name,resultGroup.image,new AsyncCallbackWrapper<Void>() {
                        @Override
                        public void onComplete(Void aVoid) {
                            BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.im.PushEvent.UpdateUI"));
                        }
                    });
                    // The result is only recorded here; the caller receives it when this screen
                    // finishes.
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DATA_GROUP_NAME, mGroupName);
                    setResult(RESULT_OK, intent);
                }
            }
        };
        ChatGroupManager.safeGetChatGroupByGidAndGverAsync(getGroupCallback, group.gid, group.version);
    }

    /**
     * The chain runs in order: remove the current user's own member record on the server, then
     * delete the local group and its messages, then return EXTRA_DATA_EXIT and close.
     */
    private void exitGroup() {
        if (mGroup == null) {
            return;
        }
        ChatGroup.ChatGroupMember member1 = null; //自己在群组内的信息
        // Linear search for the member whose uid matches the signed-in user.
        for (ChatGroup.ChatGroupMember groupMember : mGroup.members) {
            if (groupMember.uid == AppService.getInstance().getCurrentUser().uid) {
                member1 = groupMember;
                break;
            }
        }
       // If the current user is not among the members, nothing is sent.
       if (member1==null){
        return;
      }
        final List<ChatGroup.ChatGroupMember> list = new ArrayList<>();
        list.add(member1);
        AsyncCallbackWrapper<Void> deleteGroupCallback = new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                shouldRefresh = true;
                // The unread count is updated because the group's local messages were just
                // deleted.
                RecentMessageActivity.updateMessageNewCount();
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DATA_EXIT, true);
                setResult(RESULT_OK, intent);
                finish();
            }
        };
        AsyncCallbackWrapper<ApiDataResult<ChatGroup>> removeCallback = new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
            @Override
            public void onComplete(ApiDataResult<ChatGroup> result) {
                // resultCode 0 means the server removed the member; otherwise the server's message
                // is toasted and the screen stays open.
                if (result.resultCode == 0) {
                    //成功删除
                    //删除与此群有关的消息和群组
                    UserDbService.getCurrentUserInstance().deleteChatGroupAndMsgByGidAsync(mGID, deleteGroupCallback);
                } else {
                    //删除失败
                    Toast.makeText(ChatGroupDetailInfoActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        AppService.getInstance().groupChatRemoveMemberAsync(mGID, list, removeCallback);
    }

    /**
     * An empty selection sends nothing; each selected user becomes a member record with only uid
     * set.
     */
    private void addGroupMembers(ContactUser.SelectListUser selectUserList) {
        if (selectUserList.users.size() > 0) {
            final List<ChatGroup.ChatGroupMember> list = new ArrayList<>();
            for (User user : selectUserList.users) {
                ChatGroup.ChatGroupMember member1 = new ChatGroup.ChatGroupMember();
                member1.uid = user.uid;
                list.add(member1);
            }
            AsyncCallbackWrapper<ApiDataResult<ChatGroup>> addCallback = new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
                @Override
                public void onComplete(ApiDataResult<ChatGroup> result) {
                    // Success needs both code 0 and a returned group, whose gid and version
                    // updateGroup uses to re-fetch.
                    if (result.resultCode == 0 && result.data != null) {
                        //成功添加到群
                        shouldRefresh = true;
                        updateGroup(result.data); //刷新数据
                    } else {
                        //加群失败
                        Toast.makeText(ChatGroupDetailInfoActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            AppService.getInstance().groupChatAddMemberAsync(mGID, list, addCallback);
        }
    }

    /**
     * A holder is stored in each cell's tag so that recycled cells skip the findViewById lookups.
     */
    public class ViewHolder {
        public RelativeLayout rlItem;
        public ImageView ivHead;
        public TextView tvName;
        public Boolean isAddButton;
    }

    /**
     * Grid adapter over the same User list as the activity; the "+" cell is a User whose userName
     * is "AddButton" kept inside that list, so counts and positions include it. Names come from
     * the group's member nicknames, not from User.
     */
    private class ChatGroupDetailInfoAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private List<User> mDataList;
        private ViewHolder mViewHolder;
        /**
         * Maps uid to group nickname; if a uid repeats, the last member's nickname wins.
         */
        private Map<Long,String> mNameMap;

        public ChatGroupDetailInfoAdapter(Context context,
                                          List<User> userList,List<ChatGroup.ChatGroupMember> member, Boolean showDefaultName) {
            mContext = context;
            mDataList = userList;
            mNameMap = new HashMap<>();
            for (ChatGroup.ChatGroupMember m:member){
                mNameMap.put(m.uid,m.nickname);
            }
            // 创建一个LayoutInflater
            mInflater = LayoutInflater.from(context);
            if (showDefaultName)
                insertAddButton(); //添加“+”按钮
        }

        /**
         * Unlike the constructor, this never adds the "+" entry; callers must call
         * insertAddButton.
         */
        public void setData(List<User> userList,List<ChatGroup.ChatGroupMember> member){
            mDataList = userList;
            mNameMap = new HashMap<>();
            for (ChatGroup.ChatGroupMember m:member){
                mNameMap.put(m.uid,m.nickname);
            }
        }

        @Override
        public int getCount() {
            // The count includes the "+" entry when it is present.
            if (mDataList != null) {
                return mDataList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give null instead of throwing.
            if (mDataList != null && mDataList.size() > position) {
                return mDataList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 原来没有被改变过
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                // With a null parent, the item is inflated without being attached to the grid.
                convertView = mInflater.inflate(R.layout.view_discussion_group_detail_info_listitem, null);
                mViewHolder.rlItem = convertView.findViewById(R.id.mRL_Item);
                mViewHolder.ivHead = convertView.findViewById(R.id.mIv_HeadView);
                mViewHolder.tvName = convertView.findViewById(R.id.mTv_Name);
                convertView.setTag(mViewHolder);
            } else {
                // 原来存在的convertView
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            if (mDataList != null && mDataList.size() > 0) {
                final User userModel = mDataList.get(position);
                if (userModel != null) {
                    // The "+" cell is recognized by its userName only.
                    if ("AddButton".equals(userModel.userName)) { //设置“+”按钮

                        mViewHolder.tvName.setText("");
                        Glide.with(ChatGroupDetailInfoActivity.this).load(R.mipmap.addren).into(mViewHolder.ivHead);
                        mViewHolder.ivHead.setOnTouchListener(onTouchListener);
                        mViewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Adding members requires bit 4.
                                if ((mGroupPermission & 4L) != 0) {
                                    ContactUser.SelectListUser selectUserList = new ContactUser.SelectListUser(); //选择部分好友
                                    // The "+" entry is dropped briefly so that the selection
                                    // copies only real users, then restored; for example [A, B, +]
                                    // copies [A, B] and the list returns to [A, B, +].
                                    removeAddButton();
                                    selectUserList.users = new ArrayList<>(mDataList);
                                    insertAddButton();
                                    // The picked users come back to onActivityResult under
                                    // REQUEST_ADD_MEMBER.
                                    ContactListActivity.startSelect(ChatGroupDetailInfoActivity.this, selectUserList, REQUEST_ADD_MEMBER, 0);
                                } else {
                                    ToastyUtil.showWarning(getString(R.string.group_permission_no));
                                }
                            }
                        });
                    } else { //设置普通按钮
                        // The label is the member's group nickname; a uid missing from the map
                        // shows null text.
                        mViewHolder.tvName.setText(mNameMap.get(userModel.uid));
                        Glide.with(ChatGroupDetailInfoActivity.this).load(userModel.icon).into(mViewHolder.ivHead);
                        mViewHolder.ivHead.setOnTouchListener(onTouchListener);
                        mViewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ChatGroupDetailInfoActivity.this,MyHomePageActivity.class);
                                // Tapping a member opens their home page by uid.
                                intent.putExtra("EXTRA_DATA_UID",userModel.uid);
                                ChatGroupDetailInfoActivity.this.startActivity(intent);
                            }
                        });
                    }
                }
            }
            return convertView;
        }

        public void insertAddButton() {
            insertAddButton(null);
        }

        /**
         * A null index appends the entry at the end; otherwise it is inserted at that position,
         * and List.add throws if the index is greater than the size.
         */
        public void insertAddButton(Integer index) {
            if (mDataList == null) {
                mDataList = new ArrayList<>();
            }
            User userModel = new User();
            userModel.userName = "AddButton";
            if (index == null) {
                mDataList.add(userModel);
            } else {
                mDataList.add(index, userModel);
            }
        }

        /**
         * Removes entries whose userName equals "AddButton".
         */
        public void removeAddButton() {

            if (mDataList != null) {
                for (int i = 0; i < mDataList.size(); i++) {
                    if (mDataList.get(i) != null && mDataList.get(i).userName != null && mDataList.get(i).userName.equals("AddButton")) {
                        mDataList.remove(i);
                    }
                }
            }
        }

        /**
         * Darkens an avatar while it is pressed and restores it on release or cancel; returning
         * false lets the click listener still fire.
         */
        public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // -60 is the offset subtracted from each color channel while the view is
                        // pressed.
                        changeLight((ImageView) view, -60);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        changeLight((ImageView) view, 0);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        changeLight((ImageView) view, 0);
                        break;
                    }
                }
                return false;
            }
        };

        private void changeLight(ImageView imageview, int brightness) {
            ColorMatrix cMatrix = new ColorMatrix();
            // A 4x5 color matrix that keeps R, G, B and alpha unchanged and adds the brightness
            // value to each of R, G and B; for example -60 turns a channel of 200 into 140
            // (results are clamped at 0), and 0 gives the identity.
            cMatrix.set(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0});
            imageview.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        }
    }

    @Override
    protected void onDestroy() {
        // The broadcast is sent only if something changed while the screen was open.
        if (shouldRefresh) {
            BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.im.PushEvent.UpdateUI"));
        }
        super.onDestroy();
    }
}
