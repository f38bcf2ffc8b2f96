/*
 * Lists the plain files in the learn_bag folder under external storage and shows them through
 * LearnBagRecordAdapter inside a pull-to-refresh layout. init creates the adapter, registers the
 * fragment as its delete listener and calls autoRefresh, whose onRefresh callback runs
 * loadLocalFile; onStart also rescans once init has run. Each scan rebuilds mFileModels from the
 * folder, hands the list to the adapter, updates the completed-count label and the empty view, and
 * ends the refresh. After a delete, the adapter reports the new size, and the label and empty view
 * follow it without a rescan.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.hkyc.shouxinteacher.ischool.R;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.util.FileUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.ListEmptyView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LearnBagRecordListFragment extends FragmentBase implements OnRefreshListener, LearnBagRecordAdapter.DeleteListener {

    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(com.welnoto.ischool.R.id.tv_category)
    TextView mTvNums;

    private LearnBagRecordAdapter mAdapter;
    /**
     * Reused across scans: it is cleared and refilled in place, and then passed to the adapter
     * again.
     */
    private List<FileModel> mFileModels;

    public static LearnBagRecordListFragment newInstance() {
        return new LearnBagRecordListFragment();
    }

    /**
     * onStart rescans only after init has cleared this flag. If init returns early because there
     * is no activity, the flag stays set and onStart never scans.
     */
    boolean isFirstIn = true;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The list is created before the activity check, so it exists even when init returns
        // early.
        mFileModels = new ArrayList<>();
        if (getActivity() == null) {
            return;
        }
        mAdapter = new LearnBagRecordAdapter(getActivity());
        mAdapter.setDeleteListener(this);
        mRefreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        mRefreshLayout.setOnRefreshListener(this);
        // Only pull-down refresh is used; load-more is off because each scan reads the whole
        // folder.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setPrimaryColorsId(com.welnoto.ischool.R.color.white1);
        mRefreshLayout.setDisableContentWhenLoading(true);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        // autoRefresh starts the refresh and leads to onRefresh, which runs the first scan.
        mRefreshLayout.autoRefresh();
        isFirstIn = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isFirstIn) {
            loadLocalFile();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadLocalFile();
    }

    private void loadLocalFile() {
        mFileModels.clear();
        // Same base path as the adapter's temp folder, with learn_bag in place of temp.
        String path = FileUtils.getFileBasePath() + "/learn_bag";
        File localFolder = new File(Environment.getExternalStorageDirectory(), path);
        boolean isReady = true;
        if (!localFolder.exists() && !localFolder.mkdirs()) {
            ToastyUtil.showError("文件夹创建失败！你可能无法读取到下载信息~");
            isReady = false;
            mRefreshLayout.finishRefresh();
        }
        // When the folder cannot be created, the list stays cleared but the adapter and count are
        // not updated; the refresh is still finished.
        if (!isReady) {
            return;
        }
        String filePath = localFolder.getAbsolutePath();
        // listFiles returns null on an I/O error or when the path is not a directory, and the list
        // then stays empty.
        File[] childFiles = localFolder.listFiles();
        if (childFiles != null) {
            for (File childFile : childFiles) {
                // Subdirectories are skipped. Each file gives its name, byte length, last-modified
                // millis and absolute path.
                if (childFile.isFile()) {
                    FileModel fileModel = new FileModel(childFile.getName(), childFile.length(), childFile.lastModified(), childFile.getAbsolutePath());
                    mFileModels.add(fileModel);
                }
            }
        }
        mAdapter.setData(mFileModels);
        // The label shows the file count; for example, 3 files put 3 in the parentheses.
        mTvNums.setText(String.format(Locale.getDefault(), "全部完成(%d)", mFileModels.size()));
        checkEmpty(mFileModels.size());
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void deleteSuccess(int dataSize) {
        checkEmpty(dataSize);
        if (mTvNums != null){
            mTvNums.setText(String.format(Locale.getDefault(), "全部完成(%d)", dataSize));
        }
    }

    /**
     * A zero count shows the empty view, and any other count hides it.
     */
    private void checkEmpty(int size){
        if (mEmptyView != null) {
            mEmptyView.setEmptyView(size == 0 ? ListEmptyView.Status.EMPTY : ListEmptyView.Status.GONE);
        }
    }


    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.fragment_learn_bag_record;
    }

    /**
     * The visibility callbacks FragmentBase requires are left empty; loading is driven by init,
     * onStart and refresh instead.
     */
    @Override
    protected void onFirstUserInVisible() {
    }

    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    protected void onUserInvisible() {
    }

    @Override
    protected void onUserVisible() {
    }
}
