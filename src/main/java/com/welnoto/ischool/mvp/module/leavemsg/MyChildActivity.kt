/*
 * Lists the user's children in a two-column grid and opens a chat with the chosen child. On start
 * and on each pull-to-refresh it asks the presenter for the list. With a single child it opens
 * that chat at once and closes this screen; with more, the adapter shows them. Tapping a child
 * opens the chat but keeps this screen, so back returns to the list. Errors stop the refresh
 * spinner and show a warning.
 */
package com.welnoto.ischool.mvp.module.leavemsg

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.activity.ChatActivity
import com.welnoto.ischool.model.NewChildInfo
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_my_child.*
import org.jetbrains.anko.startActivity

/**
 *功能：我的儿女界面（用户留言）
 */
class MyChildActivity: ActivityBase(), MyChildContract.MyChildView,
        SwipeRefreshLayout.OnRefreshListener{

    override fun getContentViewLayoutID() = R.layout.activity_my_child

    private val presenter by lazy { MyChildPresenter(this) }
    private val adapter by lazy { LeaveMsgChildAdapter(arrayListOf()) {
        leaveMessage(it.uid, it.username, false)
    } }

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setTitle(R.string.leave_msg_child_title)
        titleBar.setLeftButtonAsFinish(this)
        child_list_recyclerView.layoutManager = GridLayoutManager(this, 2)
        child_list_recyclerView.adapter = adapter
        child_list_swipeRefreshLayout.setOnRefreshListener(this)
        presenter.getChild()
    }

    override fun getChildSuccess(childList: List<NewChildInfo>) {
        hideSwipeLoading()
        // With exactly one child there is nothing to choose. An empty list goes to the adapter and
        // shows no items.
        if (childList.size == 1){
            val uid = childList[0].uid
            val name = childList[0].username
            leaveMessage(uid, name)
        }else {
            adapter.setDate(childList)
        }
    }

    override fun getChildFail(msg: String) {
        hideSwipeLoading()
        ToastyUtil.showWarning(msg)
    }

    /**
     * Ids and type go into the extras as strings. For example, uid 42 becomes "42" and type 0
     * becomes "0".
     */
    private fun leaveMessage(uid: Long, name: String, needBack: Boolean = true){
        startActivity<ChatActivity>(
                "chatid" to uid.toString(),
                "chat_title" to name, "chat_type" to 0.toString())
        if (needBack){
            finish()
        }
    }

    private fun showSwipeLoading(){
        child_list_swipeRefreshLayout.isRefreshing = true
    }

    private fun hideSwipeLoading(){
        if (child_list_swipeRefreshLayout.isRefreshing){
            child_list_swipeRefreshLayout.isRefreshing = false
        }
    }

    companion object {
        fun start(context: Context){
            context.startActivity<MyChildActivity>()
        }
    }

    override fun onRefresh() {
        showSwipeLoading()
        presenter.getChild()
    }

    /**
     * unSubscribe cancels the pending request before the activity is torn down.
     */
    override fun onDestroy() {
        presenter.unSubscribe()
        super.onDestroy()
    }
}
