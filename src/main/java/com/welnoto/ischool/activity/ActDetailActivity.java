/*
 * Shows the activity detail screen: a title bar whose left button finishes the screen, an inflated
 * header above a vertical XRecyclerView, and fifty generated placeholder rows bound into a test
 * item layout. The views are assigned by the matching ActDetailActivity_ViewBinding, and init
 * wires the title, adapter, divider and header.
 */
package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情
 **/
public class ActDetailActivity extends ActivityBase {

    List<String>                 mStrings;
    BaseRecyclerAdapter<String> mAdapter;

    @BindView(R.id.act_detail_title)
    TitleView     mTitleView;
    @BindView(R.id.act_detail_recycler)
    XRecyclerView mRecyclerView;
    @BindView(R.id.act_detail_num)
    TextView      mEnrollNum;
    @BindView(R.id.act_detail_enroll)
    Button        mBtnEnroll;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_act_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setTitle("活动详情");
        mTitleView.setLeftButtonAsFinish(this);

        // placeholder test data
        mStrings = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            // Each row repeats "数据位置" plus its index seven times, joined by "--", for example
            // "数据位置3--数据位置3--…" for index 3.
            mStrings.add("数据位置" + i+"--数据位置"+i+"--数据位置"+i
                    +"--数据位置"+i+"--数据位置"
                    +i+"--数据位置"+i+"--数据位置"+i);
        }
        mAdapter = new BaseRecyclerAdapter<String>(this, mStrings, R.layout.view_test_item) {
            @Override
            public void convert(BaseRecyclerHolder holder, final String s, int position, boolean isScrolling) {
                // Row text is read from mStrings by position; the s argument is not used here.
                holder.setText(R.id.test_text, mStrings.get(position));
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds a divider between the vertical rows, drawn in the gray_dark resource colour.
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, 10,
                getResourceColor(R.color.gray_dark)));
        mRecyclerView.setAdapter(mAdapter);
        // The header is placed above the data rows inside the XRecyclerView.
        mRecyclerView.addHeaderView(getHeadView());
    }

    private View getHeadView() {
        // With a null parent and attachToRoot false, the header comes back detached, so
        // addHeaderView can attach it; the root's layout_* attributes are not applied.
        return getLayoutInflater().inflate(R.layout.layout_act_detail_header, null, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @OnClick(R.id.act_detail_enroll)
    public void onClick() {
    }
}
