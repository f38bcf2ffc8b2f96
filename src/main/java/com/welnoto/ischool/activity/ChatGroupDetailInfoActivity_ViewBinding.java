/*
 * Assigns the activity's seven bound view fields by looking up each id under a root view,
 * requiring each view to exist and have the expected type. unbind clears the fields and can only
 * run once.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.NoScrollingGridView;
import com.welnoto.ischool.view.TitleView;

public class ChatGroupDetailInfoActivity_ViewBinding implements Unbinder {
  private ChatGroupDetailInfoActivity target;

  public ChatGroupDetailInfoActivity_ViewBinding(ChatGroupDetailInfoActivity target) {
    // Uses the window's decor view as the root, so any view in the activity layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public ChatGroupDetailInfoActivity_ViewBinding(ChatGroupDetailInfoActivity target, View source) {
    this.target = target;

    // The string in each call names the field in the error raised when that view is missing.
    target.mMTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mMTitleBar'", TitleView.class);
    target.mView_GroupName = Utils.findRequiredViewAsType(source, R.id.mView_GroupName, "field 'mView_GroupName'", RelativeLayout.class);
    target.mTvGroupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'mTvGroupName'", TextView.class);
    target.mGV_DataList = Utils.findRequiredViewAsType(source, R.id.mGV_DataList, "field 'mGV_DataList'", NoScrollingGridView.class);
    target.mBtn_StartChat = Utils.findRequiredViewAsType(source, R.id.mBtn_Start_Chat, "field 'mBtn_StartChat'", Button.class);
    target.mBtn_ExitAndDelete = Utils.findRequiredViewAsType(source, R.id.mBtn_ExitAndDelete, "field 'mBtn_ExitAndDelete'", Button.class);
    target.mTvReport = Utils.findRequiredViewAsType(source, R.id.report_group, "field 'mTvReport'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatGroupDetailInfoActivity target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMTitleBar = null;
    target.mView_GroupName = null;
    target.mTvGroupName = null;
    target.mGV_DataList = null;
    target.mBtn_StartChat = null;
    target.mBtn_ExitAndDelete = null;
    target.mTvReport = null;
  }
}
