/*
 * Shows the micro-course detail screen: it gives its base class the activity_weike_detail layout
 * and, in init, sets the title bar text and hands this activity to the title bar's left-button
 * setup.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aspsine.irecyclerview.IRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

/**
 * 微课详情：标题栏，课程内容列表，底部的评论框和点赞
 */
public class WeiKeDetialActivity extends ActivityBase {

    TitleView mTitleBar;
    IRecyclerView mRecyclerView;
    LinearLayout mBottomLayout;
    EditText mEtComment;
    ImageView mIvRedHeart;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_weike_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleBar.setTitle("微课详情");
        mTitleBar.setLeftButtonAsFinish(this);
    }
}
