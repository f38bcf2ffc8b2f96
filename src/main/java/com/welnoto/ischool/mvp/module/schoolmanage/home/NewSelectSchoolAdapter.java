/*
 * A single-choice school list. gid is the only selection state: a row click sets it, and convert
 * shows the check mark on the row whose groupId equals it.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.home;

import android.content.Context;
import android.view.View;

import com.welnoto.ischool.R;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter;
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder;

/**
 * 选择学校对话框的列表：点一行即选中该学校（打勾）
 */
public class NewSelectSchoolAdapter extends CommonRecyclerAdapter<TeacherSchoolListModel.SchoolInfo> {

    /** 选中学校的 groupId，0 为还没有选 */
    public long gid;

    public NewSelectSchoolAdapter(Context context) {
        super(context, null, R.layout.view_school_item);
        // Redrawing every row moves the check mark: the previously chosen row hides it and the
        // clicked row shows it.
        setOnClickWithPositionListener((v, position, holder) -> {
            gid = mData.get(position).groupId;
            notifyDataSetChanged();
        });
    }

    @Override
    public void convert(CommonRecyclerHolder holder, TeacherSchoolListModel.SchoolInfo item) {
        holder.setTextViewText(R.id.schoolNameTv, item.schoolName);
        // INVISIBLE keeps the mark's space, so the row layout does not shift when the selection
        // changes.
        holder.setViewVisible(item.groupId == gid ? View.VISIBLE : View.INVISIBLE, R.id.chooseTv);
    }
}
