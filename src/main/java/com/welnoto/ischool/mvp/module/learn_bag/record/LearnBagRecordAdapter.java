/*
 * Binds each downloaded-file record (a FileModel) to a list row that shows its name, formatted
 * modification time and size, and handles taps on that row. A tap on the delete area opens a
 * confirmation dialog. Its positive button deletes the file from disk, drops the model from mData,
 * notifies the RecyclerView of the removal and reports the new count through DeleteListener. A tap
 * elsewhere on the row builds an open-file intent and launches a chooser if some app can handle
 * it; otherwise it shows an error toast. The adapter is the click listener for both views, so
 * onClick tells them apart by view id.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition;
import com.welnoto.ischool.util.FileUtils;
import com.welnoto.ischool.util.OpenFileUtil;
import com.welnoto.ischool.util.SizeUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;

import java.io.File;

/**
 * The base adapter starts with null data, so no rows appear until the owner passes a list in.
 */
public class LearnBagRecordAdapter extends CommonRecyclerAdapter<FileModel> implements ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> {

    /**
     * Holds the dialog from the latest delete tap so hideDialog can dismiss it; each delete tap
     * replaces it.
     */
    private AlertDialog mAlertDialog;

    /**
     * The hosting list implements this to refresh its count and empty state after a row is
     * removed.
     */
    interface DeleteListener{
        /**
         * dataSize is the list size after the removal.
         */
        void deleteSuccess(int dataSize);
    }

    private DeleteListener mDeleteListener;
    private Context mContext;

    public LearnBagRecordAdapter(Context context) {
        super(context, null, R.layout.layout_item_learn_bag_record);
        this.mContext = context;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        mDeleteListener = deleteListener;
    }

    @Override
    public void convert(CommonRecyclerHolder holder, final FileModel data) {
        // A null entry returns early and leaves the row's views as they were last bound.
        if (data == null){
            return;
        }
        holder.setTextViewText(R.id.tv_name, data.fileName);
        holder.setTextViewText(R.id.tv_time, TimeUtils.millis2String(data.time));
        holder.setTextViewText(R.id.tv_size, SizeUtil.getNetFileSizeDescription(data.size));
        // One listener serves both the delete area and the whole row, so every tap on the row
        // lands in onClick below.
        holder.setOnClickListener(this, R.id.layout_delete, R.id.rootLayout);
    }

    @Override
    public void onClick(View v, final int position, CommonRecyclerHolder holder) {
        // The model is fetched before the branch, so the delete path and the open path work on the
        // same entry.
        final FileModel model = mData.get(position);
        if (v.getId() == R.id.layout_delete) {
            mAlertDialog = new AlertDialog(mContext).builder();
            mAlertDialog.setMsg("确定删除吗？").setCanceledOnTouchOutside(true).setPositiveButton("确定", new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    File del = new File(model.filePath);
                    // The temp folder is resolved under external storage and created if missing; a
                    // failed creation only shows a toast, and the delete goes ahead.
                    String tmppath = FileUtils.getFileBasePath() + "/temp";
                    File tmpfolder = new File(Environment.getExternalStorageDirectory(), tmppath);
                    if (!tmpfolder.exists() && !tmpfolder.mkdirs()) {
                        ToastyUtil.showError("文件夹创建失败！你可能无法下载~");
                    }
                    // The downloaded file and its copy in the temp folder are both removed
                    File file = new File(tmpfolder, model.fileName);
                    // Short-circuit: the temp copy, if present, is tried only after the downloaded
                    // file is deleted, and the row stays unless every existing file is removed.
                    if (del.delete() && (!file.exists() || file.delete())) {
                        // The model is removed by object, and the position captured when the row
                        // was tapped is used for the notification.
                        mData.remove(model);
                        notifyItemRemoved(position);
                        // When the removed row was not the last, the rows after it are rebound so
                        // their positions stay correct. For example, removing position 1 of 4
                        // leaves 3 items and rebinds 2 rows starting at position 1.
                        if (position != mData.size()) {
                            notifyItemRangeChanged(position, mData.size() - position);
                        }
                        // The listener is optional, and it receives the size after the removal.
                        if (mDeleteListener != null) {
                            mDeleteListener.deleteSuccess(mData.size());
                        }
                    }else {
                        ToastyUtil.showError("删除文件失败！");
                    }
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                }
            }).show();
        }else{
            // Any tap that is not on the delete area comes from rootLayout and opens the file.
            Intent intent = OpenFileUtil.openFile(model.filePath);
            if (OpenFileUtil.hasAppOpen(intent)){
                mContext.startActivity(Intent.createChooser(intent,"请选择打开应用"));
            }else {
                ToastyUtil.showError("未找到打开此类文件的应用程序，请您自行下载");
            }
        }
    }

    /**
     * Dismisses only a dialog that is showing, so calling it before any delete tap, or twice, does
     * nothing.
     */
    private void hideDialog(){
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }
}
