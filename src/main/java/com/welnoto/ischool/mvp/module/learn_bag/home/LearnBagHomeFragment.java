/*
 * Shows a paged list of files for the current user's child and lets each row be downloaded, opened
 * or cancelled. On start the presenter looks up the children. With one child its list loads at
 * once, with several a chooser opens and its result comes back through onActivityResult, and with
 * none the activity closes. Pull-to-refresh and load-more both go through the presenter with the
 * stored uid, and the presenter calls back into the set, add and stop methods here. Each row's
 * state comes from OkDownload's record for its URL, the temp folder and its title as file name,
 * and from whether a copy of the file sits in the learn_bag folder.
 */
package com.welnoto.ischool.mvp.module.learn_bag.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.hkyc.shouxinteacher.ischool.R;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.liulishuo.okdownload.core.listener.DownloadListener4;
import com.liulishuo.okdownload.core.listener.assist.Listener4Assist;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.model.LearnBagModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.mvp.module.mychild.list.MyChildListActivity;
import com.welnoto.ischool.util.FileUtils;
import com.welnoto.ischool.util.NetWorkUtil;
import com.welnoto.ischool.util.OpenFileUtil;
import com.welnoto.ischool.util.SizeUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.DownloadView;
import com.welnoto.ischool.view.ListEmptyView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LearnBagHomeFragment extends FragmentBase implements LearnBagHomeContract.View,
        OnRefreshListener, OnLoadMoreListener {

    /**
     * Request code for the child chooser; onActivityResult matches it to read the chosen uid.
     */
    public static final int REQUEST_CODE_CHOOSE_CHILD = 100;

    /**
     * These three views are assigned by the binding class when the layout is bound, and are set
     * back to null by its unbind.
     */
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    private LearnBagHomeAdapter mAdapter;

    /**
     * Allocated in init, but the rows shown are held by the adapter, which setLearnBagData and
     * addLearnBagData fill.
     */
    private List<LearnBagModel.LearnBagItem> mBagItems;

    /**
     * Child uid sent by refresh and load-more; it stays 0 until setChildID stores the uid the
     * presenter found or the chooser returned.
     */
    private long mUid = 0;

    /**
     * Created in init, whose constructor also hands itself back through setPresenter; onDestroy
     * unsubscribes it and clears this field.
     */
    private LearnBagPresenter mPresenter;

    private static final String TAG = "LearnBagHomeFragment";

    /**
     * Binds each file row and handles its clicks. The view fields below are overwritten on every
     * bind and every click, so they point at whichever holder was touched last. For that reason
     * the download listener works through the holder it captured, not through these fields.
     */
    private static class LearnBagHomeAdapter extends CommonRecyclerAdapter<LearnBagModel.LearnBagItem>
            implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

        DownloadView mDownloadView;
        ImageView mIvStatus;
        LinearLayout mLayoutStatus;
        LinearLayout mLayoutDownloaded;
        /**
         * Temp folder for downloads, set again on each bind; onClick builds its task in it and
         * taskEnd copies from it.
         */
        File addDir;
        /**
         * Starts true and is checked by onClick before any task is built.
         */
        private boolean mkdirOk = true;

        /**
         * Passes no initial list; rows arrive later through setData or addData.
         */
        public LearnBagHomeAdapter(Context context) {
            super(context, null, com.welnoto.ischool.R.layout.layout_item_learn_bag_home);
            mContext = context;
        }

        /**
         * True while the holder still shows item's file (its URL and name, as a task is keyed), and
         * not another row it was recycled for.
         */
        private boolean showsItem(CommonRecyclerHolder holder, LearnBagModel.LearnBagItem item) {
            // getAdapterPosition returns a negative value while the holder has no position, and
            // the bounds check turns that into no match.
            int pos = holder.getAdapterPosition();
            LearnBagModel.LearnBagItem shown = pos >= 0 && pos < mData.size() ? mData.get(pos) : null;
            return shown != null && TextUtils.equals(shown.file_url, item.file_url) && TextUtils.equals(shown.title, item.title);
        }

        /**
         * Resolves dir plus name to canonical paths and accepts name only if the result stays
         * below dir. Example: a title of "../x" resolves to a path outside dir, so the check
         * fails. A null argument or an I/O error while resolving also gives false.
         */
        private static boolean isInDir(File dir, String name) {
            if (dir == null || name == null) {
                return false;
            }
            try {
                // The trailing separator keeps a sibling folder such as temp2 from passing as
                // inside temp.
                String base = dir.getCanonicalPath() + File.separator;
                return new File(dir, name).getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Binds one row: it sets the texts, then picks what the status area shows. A stored
         * breakpoint record shows the progress bar with its percentage, marked as running or
         * stopped. With no record, a completed task shows the row as downloaded if learn_bag holds
         * a copy, and otherwise its temp file is deleted. Any other status shows the idle icon and
         * deletes any learn_bag copy.
         */
        @Override
        public void convert(final CommonRecyclerHolder holder, final LearnBagModel.LearnBagItem item) {
            if (item == null) {
                return;
            }
            // The folder is checked and created again on every bind; a failed mkdirs only shows a
            // toast, and the row is still bound.
            String bagBasePath = FileUtils.getFileBasePath() +
                    "/temp";
            addDir = new File(Environment.getExternalStorageDirectory(), bagBasePath);
            if (!addDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                boolean isMkdir = addDir.mkdirs();
                if (!isMkdir) {
                    ToastyUtil.showError("文件夹创建失败！你可能无法下载~");
                }
            }
            // This parent path, with the URL and the title, is the key OkDownload's status lookups
            // use below.
            String parentFilePath = addDir.getAbsolutePath();
            holder.setTextViewText(com.welnoto.ischool.R.id.tv_name, item.title);
            holder.setTextViewText(com.welnoto.ischool.R.id.tv_time, item.send_time);
            holder.setTextViewText(com.welnoto.ischool.R.id.tv_size, SizeUtil.getNetFileSizeDescription(item.size));
            holder.setTextViewText(com.welnoto.ischool.R.id.tv_size_download, SizeUtil.getNetFileSizeDescription(item.size));
            // The whole row sends clicks to onClick below, together with the holder and its
            // position.
            holder.setOnClickListener(this, com.welnoto.ischool.R.id.rootLayout);

            // Point the shared fields at this holder's views; they stay so until the next bind or
            // click.
            mLayoutStatus= holder.getView(com.welnoto.ischool.R.id.layout_status);
            mLayoutDownloaded= holder.getView(com.welnoto.ischool.R.id.layout_downloaded);
            mDownloadView = holder.getView(com.welnoto.ischool.R.id.downloadView);
            mIvStatus =holder.getView(com.welnoto.ischool.R.id.iv_status);

            // A title that would leave the temp folder ends the bind after the texts, so no file
            // under that name is read or deleted.
            if (!isInDir(addDir, item.title)) {
                return;
            }

            // Both lookups use the same URL, folder and name that onClick's DownloadTask is built
            // with, so they find that task's state.
            StatusUtil.Status status = StatusUtil.getStatus(item.file_url, parentFilePath, item.title);
            BreakpointInfo breakpointInfo = StatusUtil.getCurrentInfo(item.file_url, parentFilePath, item.title);
            // A stored breakpoint record is taken to mean an unfinished download, whether it is
            // running or stopped.
            if (breakpointInfo != null) {
                // Example: 300 of 1200 bytes gives 0.25 times 100, which is 25. The float division
                // keeps the fraction until the cast truncates it.
                float tempLength = breakpointInfo.getTotalOffset();
                int tempProgress = (int) (tempLength / breakpointInfo.getTotalLength() * 100);
                mDownloadView.setVisibility(View.VISIBLE);
                mIvStatus.setVisibility(View.GONE);
                mLayoutStatus.setVisibility(View.VISIBLE);
                mLayoutDownloaded.setVisibility(View.GONE);
                mDownloadView.setProgress(tempProgress);
                // setStatus(0) is what onClick sets when it starts a task and setStatus(1) what it
                // sets when it cancels one, so a rebound row matches what those clicks showed.
                if (status ==  StatusUtil.Status.RUNNING) {
                    mDownloadView.setStatus(0);
                }else {
                    mDownloadView.setStatus(1);
                }
            }else {
                // A finished task counts as downloaded only once taskEnd's copy is in learn_bag;
                // without that copy the temp file is deleted.
                if (status == StatusUtil.Status.COMPLETED) {
                    String bagBasePath1 = FileUtils.getFileBasePath() +
                            "/learn_bag";
                    // If learn_bag cannot be created, the bind ends here.
                    File mDir = new File(Environment.getExternalStorageDirectory(), bagBasePath1);
                    if (!mDir.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        if (!mDir.mkdirs()) {
                            return;
                        }
                    }
                    File ff = new File(mDir, item.title);
                    if (ff.exists()) {
                        mLayoutStatus.setVisibility(View.GONE);
                        mLayoutDownloaded.setVisibility(View.VISIBLE);
                    } else {
                        File file = new File(parentFilePath,item.title);
                        file.delete();
                    }
                }else{
                    // Not started, unknown or with no record: show the idle icon, and drop any
                    // learn_bag copy so the row is not shown as downloaded.
                    mLayoutStatus.setVisibility(View.VISIBLE);
                    mLayoutDownloaded.setVisibility(View.GONE);
                    mIvStatus.setVisibility(View.VISIBLE);
                    mDownloadView.setVisibility(View.GONE);
                    String bagBasePath1 = FileUtils.getFileBasePath() +
                            "/learn_bag";
                    File mDir = new File(Environment.getExternalStorageDirectory(), bagBasePath1);
                    if (!mDir.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        if (!mDir.mkdirs()) {
                            return;
                        }
                    }
                    File ff = new File(mDir, item.title);
                    if (ff.exists()) {
                        ff.delete();
                    }
                }
            }
        }

        /**
         * Opens a finished file, starts a download for an idle or unknown one, and otherwise, for
         * a running or pending task, shows the row stopped and cancels the task. Status is read
         * through a new DownloadTask built from the same URL, folder and name, which OkDownload
         * matches to its stored record.
         */
        @Override
        public void onClick(View view, int pos, final CommonRecyclerHolder holder) {
            if (!mkdirOk) {
                ToastyUtil.showError("创建文件夹出错，无法下载！");
                return;
            }
            mLayoutStatus= holder.getView(com.welnoto.ischool.R.id.layout_status);
            mLayoutDownloaded= holder.getView(com.welnoto.ischool.R.id.layout_downloaded);
            mDownloadView = holder.getView(com.welnoto.ischool.R.id.downloadView);
            mIvStatus =holder.getView(com.welnoto.ischool.R.id.iv_status);
            // pos comes from the click listener, and the item is read from the adapter's data at
            // that position.
            final LearnBagModel.LearnBagItem item = mData.get(pos);

            // Same guard as in convert, so the task's file name cannot point outside the temp
            // folder.
            if (!isInDir(addDir, item.title)) {
                ToastyUtil.showError("文件名无效，无法下载！");
                return;
            }

            File file = new File(addDir, item.title);
            // With setPassIfAlreadyCompleted(false), a started task downloads again even when a
            // completed file exists. The 30 ms interval spaces out the progress callbacks.
            final DownloadTask task = new DownloadTask.Builder(item.file_url, addDir)
                    .setFilename(item.title)
                    .setMinIntervalMillisCallbackProcess(30)
                    .setPassIfAlreadyCompleted(false).
                            build();
            StatusUtil.Status status = StatusUtil.getStatus(task);
            Log.e(TAG, "onClick: " + status);
            // The file opened is the one in the temp folder, not the learn_bag copy.
            if (status == StatusUtil.Status.COMPLETED) {
                // If no app can handle the intent, a toast is shown instead of starting the
                // chooser.
                Intent intent = OpenFileUtil.openFile(file.getAbsolutePath());
                if (OpenFileUtil.hasAppOpen(intent)) {
                    mContext.startActivity(Intent.createChooser(intent, "请选择打开应用"));
                } else {
                    ToastyUtil.showError("未找到打开此类文件的应用程序，请您自行下载");
                }
            } else if (status == StatusUtil.Status.UNKNOWN || status == StatusUtil.Status.IDLE) {
                mLayoutStatus= holder.getView(com.welnoto.ischool.R.id.layout_status);
                mLayoutDownloaded= holder.getView(com.welnoto.ischool.R.id.layout_downloaded);
                mDownloadView = holder.getView(com.welnoto.ischool.R.id.downloadView);
                mIvStatus =holder.getView(com.welnoto.ischool.R.id.iv_status);

                // Switch the row to the progress bar at once, before any callback arrives.
                mLayoutDownloaded.setVisibility(View.GONE);
                mLayoutStatus.setVisibility(View.VISIBLE);
                mIvStatus.setVisibility(View.GONE);
                mDownloadView.setVisibility(View.VISIBLE);
                mDownloadView.setStatus(0);
                // Callbacks can arrive after other rows have been bound. They update the holder
                // captured at click time, while it still shows this file, not the shared fields'
                // last values.
                task.enqueue(new DownloadListener4() {
                    @Override
                    public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo blockInfo) {
                        Log.e(TAG, "blockEnd: ");
                    }

                    @Override
                    public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4Assist.Listener4Model model) {
                        Log.e(TAG, "infoReady: ");
                    }

                    @Override
                    public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset) {

                    }

                    @Override
                    public void progress(@NonNull DownloadTask task, long currentOffset) {
                        // These reassign the shared fields to the captured holder on every call,
                        // before the showsItem check below.
                        mLayoutStatus= holder.getView(com.welnoto.ischool.R.id.layout_status);
                        mLayoutDownloaded= holder.getView(com.welnoto.ischool.R.id.layout_downloaded);
                        mDownloadView = holder.getView(com.welnoto.ischool.R.id.downloadView);
                        mIvStatus =holder.getView(com.welnoto.ischool.R.id.iv_status);
                        BreakpointInfo info = task.getInfo();
                        // A holder recycled for another row is left to that row's own bind.
                        if (!showsItem(holder, item)) {
                            return;
                        }
                        if (info != null) {
                            // Example: 600 of 1200 bytes gives 50. Even 100 only means every byte
                            // is fetched: the row turns downloaded in taskEnd, once the task has
                            // ended and its file is written.
                            int progress = (int) (((float) currentOffset / (float) info.getTotalLength()) * 100);
                            mLayoutDownloaded.setVisibility(View.GONE);
                            mLayoutStatus.setVisibility(View.VISIBLE);
                            mIvStatus.setVisibility(View.GONE);
                            mDownloadView.setVisibility(View.VISIBLE);
                            mDownloadView.setStatus(0);
                            mDownloadView.setProgress(progress);
                        } else {
                            // Without a breakpoint record the status decides: completed shows the
                            // row as downloaded, anything else shows the idle icon.
                            StatusUtil.Status status1 = StatusUtil.getStatus(task);
                            if (status1 == StatusUtil.Status.COMPLETED) {
                                mLayoutStatus.setVisibility(View.GONE);
                                mLayoutDownloaded.setVisibility(View.VISIBLE);
                            } else {
                                mLayoutStatus.setVisibility(View.VISIBLE);
                                mLayoutDownloaded.setVisibility(View.GONE);
                                mIvStatus.setVisibility(View.VISIBLE);
                                mDownloadView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener4Assist.Listener4Model model) {
                        Log.e(TAG, "taskEnd: ");
                        // Any end but COMPLETED, including a cancel made from onClick, returns
                        // here and changes neither files nor views.
                        if (cause != EndCause.COMPLETED) {
                            return;
                        }
                        // Only now is the file wholly written. The copy into learn_bag is what
                        // convert checks to show the row as downloaded. A failed mkdirs only warns,
                        // and the copy is still attempted.
                        File file1 = new File(addDir, item.title);
                        String bagBasePath = FileUtils.getFileBasePath() +
                                "/learn_bag";
                        File mDir = new File(Environment.getExternalStorageDirectory(), bagBasePath);
                        if (!mDir.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            if (!mDir.mkdirs()) {
                                ToastyUtil.showError("文件夹创建失败！你可能无法下载~");
                            }
                        }
                        // A failed copy only shows a toast; the views below are switched to
                        // downloaded anyway.
                        boolean isCopyOk = FileUtils.copyFileUsingFileChannels(file1, new File(mDir, item.title));
                        if(!isCopyOk){
                            ToastyUtil.showError("error");
                        }
                        // A holder recycled for another row meanwhile is left alone; the item's own
                        // row shows it downloaded when it is bound again.
                        if (showsItem(holder, item)) {
                            holder.getView(com.welnoto.ischool.R.id.layout_status).setVisibility(View.GONE);
                            holder.getView(com.welnoto.ischool.R.id.layout_downloaded).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void taskStart(@NonNull DownloadTask task) {
                        Log.e(TAG, "taskStart: ");
                    }

                    @Override
                    public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
                        Log.e(TAG, "connectStart: ");
                    }

                    @Override
                    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                        Log.e(TAG, "connectEnd: ");
                    }
                });
            } else {
                // Show the row stopped before cancelling, matching the setStatus(1) that convert
                // uses for a task that is not running.
                mDownloadView.setStatus(1);
                task.cancel();
            }
        }
    }

    public static LearnBagHomeFragment newInstance() {
        return new LearnBagHomeFragment();
    }

    /**
     * A cancelled result closes the host activity, so the screen does not stay open with no child
     * chosen. This is checked before the request code, so any cancelled result does it. Otherwise
     * a result for REQUEST_CODE_CHOOSE_CHILD reads extra_uid, which defaults to 0, and loads that
     * child's list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED && getActivity() != null) {
            getActivity().finish();
        } else if (requestCode == REQUEST_CODE_CHOOSE_CHILD) {
            long uid = data.getLongExtra("extra_uid", 0);
            setChildID(uid);
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.fragment_learn_bag;
    }

    /**
     * The presenter is made first. getChildInfo runs last, after the adapter and the refresh
     * listeners are set, since its result may load data straight into them. Without an activity
     * only the list and the presenter are made, and nothing loads.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        mBagItems = new ArrayList<>();
        mPresenter = new LearnBagPresenter(this);
        if (getActivity() == null) {
            return;
        }
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new LearnBagHomeAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setPrimaryColorsId( com.welnoto.ischool.R.color.white1);
        // Touches on the list are blocked while a load-more is running.
        mRefreshLayout.setDisableContentWhenLoading(true);
        // OkDownload's dispatcher is shared by the whole process, so this cap of three parallel
        // downloads holds for it and not only for this screen.
        DownloadDispatcher.setMaxParallelRunningCount(3);
        //获取当前用户的孩子的uid
        mPresenter.getChildInfo();
    }

    @Override
    public void hideSwipeLoading() {
        mRefreshLayout.finishRefresh();
    }

    /**
     * Stops the refresh spinner and shows the error state. The retry text is set only when the
     * network is up; otherwise the empty view keeps whatever error text it shows by default.
     */
    @Override
    public void getDataError() {
        hideSwipeLoading();
        if (mEmptyView != null) {
            mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
            if (NetWorkUtil.isNetworkConnected(getActivity())) {
                mEmptyView.setErrorText("未知错误，请重试！");
            }
        }
    }

    /**
     * Called when a page holds fewer items than the page size, which ends load-more.
     */
    @Override
    public void setNoMoreData() {
        mRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void showError(String info) {
        ToastyUtil.showError(info);
    }

    /**
     * Appends a load-more page after the rows already shown.
     */
    @Override
    public void addLearnBagData(List<LearnBagModel.LearnBagItem> data) {
        mAdapter.addData(data);
    }

    /**
     * Replaces all rows on a refresh, then redraws the whole list.
     */
    @Override
    public void setLearnBagData(List<LearnBagModel.LearnBagItem> data) {
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Used when a refresh returns an empty list.
     */
    @Override
    public void setNoData() {
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
    }

    @Override
    public void stopLoadMore() {
        mRefreshLayout.finishLoadMore();
    }

    /**
     * Called from the presenter's constructor; the cast means only a LearnBagPresenter can be
     * passed.
     */
    @Override
    public void setPresenter(LearnBagHomeContract.Presenter presenter) {
        mPresenter = (LearnBagPresenter) presenter;
    }

    /**
     * Load-more asks for the next page of mUid, which is still 0 if no child has been set.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        mPresenter.loadLearnBagData(false, mUid);
    }

    /**
     * A refresh asks for page 1 again for the same uid.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mPresenter.loadLearnBagData(true, mUid);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Unsubscribing cancels the presenter's pending request and clears its view. cancelAll then
     * stops every OkDownload task in the process, not only this list's.
     */
    @Override
    public void onDestroy() {
        mPresenter.unSubscribe();
        mPresenter = null;
        OkDownload.with().downloadDispatcher().cancelAll();
        super.onDestroy();
    }

    /**
     * Stores the uid for later refresh and load-more calls and loads page 1 at once.
     */
    @Override
    public void setChildID(long uid) {
        mUid = uid;
        mPresenter.loadLearnBagData(true, uid);
    }

    /**
     * Opens the child list in choose mode; the result comes back in onActivityResult under
     * REQUEST_CODE_CHOOSE_CHILD.
     */
    @Override
    public void chooseChild() {
        //选择孩子
        Intent intent = new Intent(getActivity(), MyChildListActivity.class);
        intent.putExtra("extra_uid", -1L);
        intent.putExtra("extra_native_choose_child", true);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_CHILD);
    }

    /**
     * Used when the child lookup fails, errors or finds no children: a toast is shown, then the
     * host activity is closed.
     */
    @Override
    public void noChild() {
        showError("当前用户没有孩子信息");
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The visibility hooks are left empty; loading is driven by init and by the refresh gestures.
     */
    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }
}
