/*
 * Lets the user tick several classes and returns their ids plus a display name to the caller.
 * beforeInit reads the preselected ids and a flag that chooses the data source: the group list
 * API, whose entries are converted into ClassModel, or the class list API. When a list arrives,
 * each entry whose groupId is among the incoming ids is put into mSelectGroup. That map is keyed
 * by groupId and is the only record of which rows are ticked. Row taps toggle entries in the map
 * and redraw the row. The title's confirm button turns the map back into an id list and a name,
 * then finishes with RESULT_OK.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.hkyc.shouxinteacher.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.model.ClassListModel.ClassModel;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.PinnedHeaderDecoration;
import com.welnoto.ischool.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectGroupListActivity extends ActivityBase {

    /**
     * Input flag: true loads the group list API and converts its entries, false loads the class
     * list API.
     */
    public static final String EXTRA_SELECT_NEED_SCHOOL = "select_need_school";
    public static final String EXTRA_SELECT_GROUP_NAME = "select_group_name";
    /**
     * Used in both directions: the caller passes a Serializable List<Long> of already selected
     * ids, and the result carries the ids chosen here under the same key.
     */
    public static final String EXTRA_SELECT_GROUP_IDS = "select_group_ids";

    @BindView(com.welnoto.ischool.R.id.select_group_title)
    TitleView mTitleView;
    @BindView(R.id.group_list_recycler)
    RecyclerView mRecyclerView;

    private BaseRecyclerAdapter<ClassModel> mAdapter;
    private List<ClassModel> mGroupList = new ArrayList<>();
    /**
     * Selected classes keyed by groupId; whether a key is present decides both how a row is drawn
     * and what is returned on confirm.
     */
    private LongSparseArray<ClassModel> mSelectGroup = new LongSparseArray<>();

    /**
     * Preselected ids from the intent, or an empty list when the extra is absent; on confirm it is
     * cleared and refilled with the final selection.
     */
    private List<Long> mGids = new ArrayList<>();
    private boolean mNeedSchool = false;

    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_SELECT_GROUP_IDS)) mGids = (List<Long>) intent.getSerializableExtra(EXTRA_SELECT_GROUP_IDS);
            mNeedSchool = intent.getBooleanExtra(EXTRA_SELECT_NEED_SCHOOL, false);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setTitle(com.welnoto.ischool.R.string.select_group_activity_title);
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText("确定");
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with nothing selected shows an error toast and keeps the activity
                // open.
                if (mSelectGroup.size() <= 0) {
                    ToastyUtil.showError("请选择班级");
                    return;
                }

                Intent intent = new Intent();
                mGids.clear();
                // LongSparseArray keeps its keys sorted, so the returned ids come out in ascending
                // groupId order rather than in tap order.
                for (int i = 0; i < mSelectGroup.size(); i++) {
                    mGids.add(mSelectGroup.get(mSelectGroup.keyAt(i)).groupId);
                }
                intent.putExtra(EXTRA_SELECT_GROUP_IDS, (Serializable) mGids);
                // A single selected class returns its className; two or more return a fixed label
                // instead of joining the names.
                switch (mSelectGroup.size()) {
                    case 0:
                        intent.putExtra(EXTRA_SELECT_GROUP_NAME, "");
                        break;
                    case 1:
                        intent.putExtra(EXTRA_SELECT_GROUP_NAME, mSelectGroup.get(mSelectGroup.keyAt(0)).className);
                        break;
                    default:
                        intent.putExtra(EXTRA_SELECT_GROUP_NAME, "多个班级");
                        break;
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        PinnedHeaderDecoration decoration = new PinnedHeaderDecoration();
        // Registers a pinned-header creator for view type 1 whose create returns true for every
        // adapter position.
        decoration.registerTypePinnedHeader(1, new PinnedHeaderDecoration.PinnedHeaderCreator() {
            @Override
            public boolean create(RecyclerView parent, int adapterPosition) {
                return true;
            }
        });
        mRecyclerView.addItemDecoration(decoration);
        mAdapter = new BaseRecyclerAdapter<ClassModel>(this, mGroupList, com.welnoto.ischool.R.layout.layout_item_group) {
            @Override
            public void convert(BaseRecyclerHolder holder, ClassModel item, int position, boolean isScrolling) {
                LinearLayout root = holder.getView(com.welnoto.ischool.R.id.item_group_item);
                TextView tvSelect = holder.getView(com.welnoto.ischool.R.id.item_group_select);
                TextView tvTitle = holder.getView(com.welnoto.ischool.R.id.item_group_name);
                tvTitle.setText(item.className);
                // The selected state is recomputed on every bind from mSelectGroup, so a recycled
                // holder never keeps another row's state.
                if (mSelectGroup.get(item.groupId) != null) {
                    tvSelect.setSelected(true);
                } else {
                    tvSelect.setSelected(false);
                }
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggle: tapping a selected class removes it and tapping an unselected
                        // one adds it; notifyItemChanged reruns convert for that row so its select
                        // view updates.
                        if (mSelectGroup.get(item.groupId) != null) {
                            mSelectGroup.remove(item.groupId);
                        } else {
                            mSelectGroup.put(item.groupId, item);
                        }
                        mAdapter.notifyItemChanged(position);
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);

        getGroupList();
    }

    private void getGroupList() {
        // The loading indicator shown here is stopped at the start of every callback, on success
        // and on error.
        showLoading(this);
        if (mNeedSchool) {
            AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
                @Override
                public void onComplete(ApiDataResult<List<Group>> apiDataResult) {
                    stopLoading();
                    // A missing or empty result leaves the current list and selection unchanged.
                    if (apiDataResult == null || apiDataResult.data == null ||
                            apiDataResult.data.size() == 0) {
                        return;
                    }
                    mGroupList.clear();
                    for (Group group : apiDataResult.data) {
                        // Each Group becomes a ClassModel by copying gid to groupId and nickName
                        // to className; no other fields are set here.
                        ClassModel model = new ClassModel();
                        model.groupId = group.gid;
                        model.className = group.nickName;
                        mGroupList.add(model);
                    }
                    // Incoming ids not found in the loaded list never enter mSelectGroup and are
                    // dropped on confirm. For example, with mGids [5, 9] and classes 5 and 7
                    // loaded, only 5 is preselected, and confirming without changes returns [5].
                    for (ClassModel model : mGroupList) {
                        for (long gid : mGids) {
                            if (gid == model.groupId) {
                                mSelectGroup.put(gid, model);
                                break;
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(IAsyncCallback.ErrorInfo error) {
                    stopLoading();
                }
            });
        } else {
            AppService.getInstance().getClassListAsync(new AsyncCallbackWrapper<ApiDataResult<ClassListModel>>() {
                @Override
                public void onComplete(ApiDataResult<ClassListModel> apiDataResult) {
                    stopLoading();
                    // The same preselection as the group path runs here, but only when the class
                    // list is present and non-empty.
                    if (apiDataResult != null && apiDataResult.data != null
                            && apiDataResult.data.classList != null && apiDataResult.data.classList.size() != 0) {
                        mGroupList.clear();
                        mGroupList.addAll(apiDataResult.data.classList);
                        for (ClassModel model : mGroupList) {
                            for (long gid : mGids) {
                                if (gid == model.groupId) {
                                    mSelectGroup.put(gid, model);
                                    break;
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(IAsyncCallback.ErrorInfo error) {
                    stopLoading();
                }
            });
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.activity_select_group_list;
    }
}
