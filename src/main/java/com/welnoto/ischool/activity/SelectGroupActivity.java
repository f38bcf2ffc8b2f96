/*
 * Shows the user's groups in a list and returns the tapped one to the caller as an activity
 * result. init reads the caller's current group name and loads groups from the local user
 * database. When the database returns nothing or fails, it loads them from the network API
 * instead. Each load appends to mDataList, records the id and member type of the group whose
 * nickName matches the passed name, and installs a new list adapter. The adapter ticks the row
 * whose gid equals m_Current_GroupID, so the incoming group shows as checked. A tap copies that
 * row's values and returnGroup finishes with RESULT_OK only when the member type is nonzero and
 * the name is not empty.
 */
package com.welnoto.ischool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择班级
 */
public class SelectGroupActivity extends ActivityBase implements AdapterView.OnItemClickListener {
    /**
     * Intent extra key for the caller's current group name. A missing extra becomes an empty
     * string, so the nickName comparisons in the load callbacks never compare against null.
     */
    public static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";
    /**
     * Result extra keys the caller reads after RESULT_OK: the chosen group's nickName as a String
     * and its gid as a long.
     */
    public static final String RESULT_GROUP_NAME = "RESULT_GROUP_NAME";
    public static final String RESULT_GROUP_ID = "RESULT_GROUP_ID";
    private TitleView mTitleBar;
    private ListView mListView;
    private SelectListViewAdapter mAdapter;
    /**
     * Backs the adapter; both load paths append to this list, and each adapter they create holds
     * this same list instance.
     */
    private List<Group> mDataList = new ArrayList<>();
    /**
     * 当前选择的是第几项
     */
    private int m_Position = 0;
    /**
     * Set either by the name match while loading or by the tapped row; getView compares each row's
     * gid against it to decide which row shows the check mark.
     */
    private long m_Current_GroupID = 0;
    private String m_Current_GroupName = "";
    /**
     * 班级身份
     */
    private int m_Current_GroupMemberType = 0;
    @Override
    protected void init(Bundle savedInstanceState) {
        m_Current_GroupName = java.util.Objects.toString(getIntent().getStringExtra(EXTRA_GROUP_NAME), "");

        getGropListFromDataBase();
        bindViews();
        showViews();
        setTitle();
        setListenter();
    }

    private void setTitle(){
        mTitleBar.setTitle(ResourceHelper.getString(R.string.select_group_activity_title));
        mTitleBar.setLeftButtonAsFinish(this);
    }

    private void bindViews(){
        mTitleBar = findViewById(R.id.mTitleBar);
        mListView = findViewById(R.id.mLV_DataList);
        // Taps are handled by this activity's onItemClick.
        mListView.setOnItemClickListener(this);
    }

    private void showViews(){
        mAdapter = new SelectListViewAdapter(this,mDataList);
        mListView.setAdapter(mAdapter);
    }

    private void setListenter(){

    }

    /**
     * 选择班级
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        m_Position = position;
        if(mDataList != null && mDataList.size() > 0 && mDataList.size() >= m_Position) {
            // Copies the tapped group's gid, nickName and memberType into the current fields
            // before returnGroup checks them.
            m_Current_GroupID = mDataList.get(m_Position).gid;
            m_Current_GroupName = mDataList.get(m_Position).nickName;
            m_Current_GroupMemberType = mDataList.get(m_Position).memberType;
            returnGroup();
        }
    }

    /**
     * 返回选择班级组
     */
    private void returnGroup(){
        // A member type of 0 stops the selection: an info toast from a resource string is shown
        // and the activity stays open, so another row can be tapped.
        if(m_Current_GroupMemberType == 0){
            ToastyUtil.showInfo(ResourceHelper.getString(R.string.send_behavior_activity_no_permission_share));
            return;
        }
        // An empty name also leaves the activity open, silently; otherwise the gid and name go
        // back with RESULT_OK and the activity closes.
        if(!TextUtils.isEmpty(m_Current_GroupName)){
            Intent intent = new Intent();
            intent.putExtra(RESULT_GROUP_ID,m_Current_GroupID);
            intent.putExtra(RESULT_GROUP_NAME,m_Current_GroupName);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_select_group;
    }

    /**
     * 从数据库取出班级列表
     */
    private void getGropListFromDataBase() {
        // Reads groups from the current user's local database first; an empty result or an error
        // falls through to the network request.
        UserDbService.getCurrentUserInstance().getGroupListAsync(new IAsyncCallback<List<Group>>() {
            @Override
            public void onComplete(List<Group> groups) {//从本地读取班级列表
                if (groups != null && groups.size() != 0) {
                    for(int i=0;i<groups.size();i++) {
                        Group group = groups.get(i);
                        // Matching is by nickName, so if several groups share the caller's name,
                        // the last one in list order sets the id and member type.
                        if(m_Current_GroupName.equals(group.nickName)){
                            m_Current_GroupID = group.gid;
                            m_Current_GroupMemberType = group.memberType;
                        }
                        mDataList.add(group);
                    }
                    // A new adapter over the same list replaces the one created in showViews so
                    // the loaded rows are drawn.
                    mAdapter = new SelectListViewAdapter(SelectGroupActivity.this, mDataList);
                    mListView.setAdapter(mAdapter);
                } else {//数据库为空，调用接口请求数据
                    getGropListFromNewWork();
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                getGropListFromNewWork();
            }
        });
    }

    /**
     * 网络获取班级列表
     */
    private void getGropListFromNewWork() {
        //从网络获取数据
        AppService.getInstance().getGroupListAsync(new IAsyncCallback<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> apiDataResult) {
                // Only resultCode 0 is handled; any other code, and onError, leave the list
                // unchanged and show no message.
                if (apiDataResult.resultCode == 0) {
                    for(int i=0;i<apiDataResult.data.size();i++) {
                        Group group = apiDataResult.data.get(i);
                        if(m_Current_GroupName.equals(group.nickName)){
                            m_Current_GroupID = group.gid;
                            m_Current_GroupMemberType = group.memberType;
                        }
                        mDataList.add(group);
                    }
                    mAdapter = new SelectListViewAdapter(SelectGroupActivity.this, mDataList);
                    mListView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onError(ErrorInfo error) {

            }
        });
    }

    /**
     * Non-static inner class so getView can read the activity's m_Current_GroupID when choosing
     * the checked row.
     */
    class SelectListViewAdapter extends BaseAdapter {

        private Context mContext;
        public List<Group> mDataLists;
        private ViewHolder mViewHolder;

        public SelectListViewAdapter(Context context,List<Group> groupInfoList) {
            this.mContext = context;
            this.mDataLists = groupInfoList;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, and getItem returns null for it instead of throwing.
            if(mDataLists==null){
                return 0;
            }else{
                return mDataLists.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if(mDataLists == null){
                return null;
            }else {
                return mDataLists.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when there is no recycled view to reuse; the holder is
            // stored in the view's tag so later binds skip findViewById. The mViewHolder field is
            // overwritten on every call, so it only refers to the row currently being bound.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_group_info_listitem, null);
                mViewHolder.ivChecked = (ImageView) convertView.findViewById(R.id.mIv_Checked);
                mViewHolder.tvAliasName = (TextView) convertView.findViewById(R.id.mTv_AliasName);
                mViewHolder.tvFullName = (TextView) convertView.findViewById(R.id.mTv_FullName);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // Positions past the list end are left with whatever the view already showed.
            if (position < mDataLists.size()) {
                Group groupObj = mDataLists.get(position);
                if (groupObj != null) {
                    mViewHolder.tvAliasName.setText(groupObj.nickName);
                    mViewHolder.tvFullName.setText(groupObj.fullName);
                    // The check mark is hidden first because a recycled row may still show it from
                    // the group it displayed before.
                    mViewHolder.ivChecked.setVisibility(View.INVISIBLE);
                    mViewHolder.groupId = groupObj.gid;
                    if(groupObj.gid == m_Current_GroupID){
                        mViewHolder.ivChecked.setVisibility(View.VISIBLE);
                    }else{
                        mViewHolder.ivChecked.setVisibility(View.INVISIBLE);
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * Cached child views of one list row, plus the gid of the group currently bound to that row.
     */
    public static class ViewHolder {
        public ImageView ivChecked;
        public TextView tvAliasName;
        public TextView tvFullName;
        public long groupId;
    }

}
