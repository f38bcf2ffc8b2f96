/*
 * Shows the user's children in a two-column grid loaded by MyChildPresenter; pull to refresh calls
 * getChild again. Both presenter callbacks stop the refresh spinner. On success the adapter's data
 * is replaced; on failure a warning is shown. A tap either opens MyChildInfoActivity or, when the
 * start intent carries EXTRA_UID, returns the child's uid as the result.
 */
package com.welnoto.ischool.mvp.module.mychild.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.model.NewChildInfo
import com.welnoto.ischool.mvp.module.leavemsg.LeaveMsgChildAdapter
import com.welnoto.ischool.mvp.module.leavemsg.MyChildContract
import com.welnoto.ischool.mvp.module.leavemsg.MyChildPresenter
import com.welnoto.ischool.mvp.module.mychild.info.MyChildInfoActivity
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_my_child.*

/**
 * 我的孩子：点一个孩子打开他的详情。带 "extra_uid" 启动时是选择孩子，选中的 uid 放在
 * "extra_uid" 里返回。
 */
class MyChildListActivity : ActivityBase(), MyChildContract.MyChildView {

    override fun getContentViewLayoutID() = R.layout.activity_my_child

    // presenter and adapter are lazy, so both are created on first use in init, after the activity
    // exists.
    private val presenter by lazy { MyChildPresenter(this) }

    private val adapter by lazy { LeaveMsgChildAdapter(arrayListOf()) { onChildClick(it) } }

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setTitle(R.string.my_child)
        titleBar.setLeftButtonAsFinish(this)
        child_list_recyclerView.layoutManager = GridLayoutManager(this, 2)
        child_list_recyclerView.adapter = adapter
        child_list_swipeRefreshLayout.setOnRefreshListener { presenter.getChild() }
        presenter.getChild()
    }

    override fun getChildSuccess(childList: List<NewChildInfo>) {
        child_list_swipeRefreshLayout.isRefreshing = false
        adapter.setDate(childList)
    }

    override fun getChildFail(msg: String) {
        child_list_swipeRefreshLayout.isRefreshing = false
        ToastyUtil.showWarning(msg)
    }

    private fun onChildClick(child: NewChildInfo) {
        // Only the presence of the extra matters; its incoming value is never read, and the same
        // key carries the chosen uid back.
        if (intent.hasExtra(EXTRA_UID)) {
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_UID, child.uid))
            finish()
        } else {
            MyChildInfoActivity.start(this, child.uid)
        }
    }

    companion object {
        private const val EXTRA_UID = "extra_uid"
    }
}
