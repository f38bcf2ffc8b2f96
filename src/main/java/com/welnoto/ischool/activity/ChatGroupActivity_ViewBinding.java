/*
 * Binds ChatGroupActivity's title bar, swipe list and refresh layout by view id, failing fast if
 * any view is missing or of the wrong type. unbind clears those fields and can run only once.
 */
package com.welnoto.ischool.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.SwipeListView;
import com.welnoto.ischool.view.TitleView;

public class ChatGroupActivity_ViewBinding implements Unbinder {
  private ChatGroupActivity target;

  public ChatGroupActivity_ViewBinding(ChatGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChatGroupActivity_ViewBinding(ChatGroupActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.chat_group_title, "field 'mTitleView'", TitleView.class);
    target.mSLV_DataList = Utils.findRequiredViewAsType(source, R.id.chat_group_listView, "field 'mSLV_DataList'", SwipeListView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ChatGroupActivity target = this.target;
    // A second unbind finds target already null and throws, so the fields are cleared exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mSLV_DataList = null;
    target.mRefreshLayout = null;
  }
}
