/*
 * Builds a home screen with a pull-to-refresh page holding an ad banner, grouped menu icons and a
 * horizontal strip of recent contacts. Pulling to refresh asks the presenter for the host's
 * current group menus and for recent messages, and the presenter answers through the View
 * callbacks. setMenus only stores menus and requests unread uids, and non-empty menus reach the
 * adapter only when setUnreadMessageUids marks their red dots. A broadcast, every onResume and an
 * OK result from the edit screen reload the data. refresh does nothing until init has set
 * canRefresh.
 */
package com.welnoto.ischool.mvp.module.solsano_home.home

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.header.PhoenixHeader
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.RecentMessageActivity
import com.welnoto.ischool.activity.ServiceListActivity
import com.welnoto.ischool.activity.WebViewActivity
import com.welnoto.ischool.activity.ChatActivity
import com.welnoto.ischool.base.BaseRecyclerAdapter
import com.welnoto.ischool.base.BaseRecyclerHolder
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.WrapContentLinearLayoutManager
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.im.NettyPushService
import com.welnoto.ischool.im.model.ReadMessage
import com.welnoto.ischool.im.model.RecentContact
import com.welnoto.ischool.model.NewAdModel
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.model.User
import com.welnoto.ischool.db.UserDbService
import com.welnoto.ischool.mvp.module.solsano_home.HostController
import com.welnoto.ischool.mvp.module.solsano_home.home.edit.AppEditActivity
import com.welnoto.ischool.mvp.module.home.BannerGlideImageLoader
import com.welnoto.ischool.mvp.module.home.HomeCategoryAdapter
import com.welnoto.ischool.util.BroadcastUtil
import com.welnoto.ischool.util.ScreenUtil
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.fragment_edu_home.*
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class HomeFragment : FragmentBase(), HomeFragmentContract.View {

    /**
     * Created on first use with this fragment as its view, and unsubscribed in onDestroy.
     */
    private val presenter:HomeFragmentPresenter by lazy {
        HomeFragmentPresenter(this)
    }
    /**
     * Registered in init and unregistered in onDestroy, so broadcasts reach it only between those
     * two calls.
     */
    private val messageReceiver by lazy { MessageReceiver() }
    /**
     * Supplies the group id, and 0L is used for menus when it is null.
     */
    var hostController: HostController? = null
    /**
     * setUnreadMessageUids changes showRed on these items in place before handing the list to the
     * adapter.
     */
    private val menus: MutableList<NewMenuModel> = mutableListOf()
    private val categoryAdapter:HomeCategoryAdapter by lazy {
        HomeCategoryAdapter(context, resources.getString(R.string.icon_other))
    }
    /**
     * MessageAdapter is built on this same list, and item clicks index it by adapter position, so
     * it is changed only through clear and addAll.
     */
    internal val messages:MutableList<RecentContact> = mutableListOf()
    private val msgAdapter by lazy { MessageAdapter() }
    /**
     * Stays false until init has bound the views, so an earlier refresh call is ignored.
     */
    private var canRefresh = false

    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_edu_home
    }

    override fun onFirstUserInVisible() {
    }

    override fun onFirstUserVisible() {
    }

    override fun onUserInvisible() {
    }

    override fun onUserVisible() {
    }

    override fun init(savedInstanceState: Bundle?) {
        canRefresh = true
        // Both loads start together, and the presenter ends the header animation through
        // hideSwipeLoading.
        refresh_layout.setOnRefreshListener {
            presenter.getMenus(hostController?.getCurrentGroupId() ?: 0L)
            presenter.getMessage()
        }
        refresh_layout.setRefreshHeader(PhoenixHeader(context))
        refresh_layout.setPrimaryColorsId(R.color.main_color_cmhschool)

        menu_view.adapter = categoryAdapter
        menu_view.layoutManager = WrapContentLinearLayoutManager(context)
        categoryAdapter.setTitleIconListener(View.OnClickListener {
            // The current group id goes to the edit screen, or null when there is no host
            // controller.
            startActivityForResult<AppEditActivity>(REQUEST_CODE, "extra_gid" to hostController?.getCurrentGroupId())
        })

        banner.setImageLoader(BannerGlideImageLoader())
        // The height follows the screen width, so a 1080 px wide screen gives a 432 px tall
        // banner.
        banner.layoutParams.height = (ScreenUtil.getScreenWidth(activity) * BANNER_RATIO).toInt()

        initNewMsgView()
        BroadcastUtil.registerReceiver(messageReceiver, IntentFilter("com.welnoto.ischool.im.PushEvent.UpdateMainPage"))
        // A group chosen before the views existed found canRefresh false, so load now
        refresh()
    }

    override fun onStart() {
        super.onStart()
        banner.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        banner.stopAutoPlay()
    }

    override fun onResume() {
        super.onResume()
        // Reloads messages and red dots every time the fragment resumes, including after returning
        // from a chat.
        updateNewMessage()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unSubscribe()
        BroadcastUtil.unregisterReceiver(messageReceiver)
    }

    override fun showError(msg: String) {
        ToastyUtil.showError(msg)
    }

    override fun hideSwipeLoading() {
        refresh_layout.finishRefresh()
    }

    override fun setMessage(msgList: List<RecentContact>) {
        messages.clear()
        messages.addAll(msgList)
        msgAdapter.notifyDataSetChanged()
        // With no contacts, both the strip and its title are hidden.
        if (messages.isEmpty()) {
            msg_view.visibility = View.GONE
            msg_title.showTips()
            msg_title.visibility = View.GONE
        } else {
            msg_view.visibility = View.VISIBLE
            msg_title.hideTips()
            msg_title.visibility = View.VISIBLE
        }
    }

    override fun setUnreadMessageUids(uids: List<Long>) {
        for (it in menus) {
            for (item in it.list) {
                // An item shows a red dot exactly when its uid appears in uids, so dots from
                // earlier calls are cleared.
                item.showRed = uids.contains(item.uid)
            }
        }
        categoryAdapter.setData(menus)
    }

    override fun setMenus(menuList: List<NewMenuModel>) {
        menus.clear()
        menus.addAll(menuList)
        // The menus are not shown yet; they reach the adapter once the unread uids come back.
        presenter.getUnreadMessageUids()
        bottom_bar.visibility = View.VISIBLE
    }

    override fun setNoMenus() {
        menus.clear()
        categoryAdapter.setData(null)
    }

    override fun hideBanner() {
        banner.visibility = View.GONE
    }

    override fun setBanner(banners: List<NewAdModel>) {
        banner.visibility = View.VISIBLE
        // Only the first four images are shown, and take keeps their order, so click position p
        // still maps to banners[p].
        val list = banners.take(4).map {
            it.image
        }
        banner.setImages(list)
        banner.setOnBannerListener {
            val model = banners[it]
            // A banner with an empty url does nothing when tapped.
            if (model.url.isNotEmpty()) {
                startActivity<WebViewActivity>("title" to model.title, "url" to model.url)
            }
        }
        banner.start()
    }

    private fun initNewMsgView() {
        msg_title.setIconTextClickListener(View.OnClickListener {
            startActivity<RecentMessageActivity>()
        })
        msg_view.adapter = msgAdapter
        msg_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Scrolling a scrollable list to its right end opens the full message list
        msg_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val canScrollRight = msg_view.canScrollHorizontally(1)
                val canScrollLeft = msg_view.canScrollHorizontally(-1)
                // When every item fits on screen, no scroll can reach an end, so nothing opens.
                if (!canScrollLeft && !canScrollRight) {
                    return
                }
                // State 0 is the idle state, so this fires once a scroll settles at the right
                // edge.
                if (newState == 0 && !msg_view.canScrollHorizontally(1)) {
                    startActivity<RecentMessageActivity>()
                }
            }
        })
        msgAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
            override fun onItemClick(parent: RecyclerView, view: View, position: Int) {
                val contact = messages[position]
                // Type 1 opens the service list. A contactId that is not a number throws, is
                // caught, and opens nothing, but the read marking below still runs.
                if ( contact.contactType == 1) {
                    try {
                        val user = User().apply {
                            userName = contact.contactName
                            uid = contact.contactId.toLong()
                            icon = contact.icon
                        }
                        startActivity<ServiceListActivity>("data" to user)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                } else {
                    startActivity<ChatActivity>("chatid" to contact.contactId,
                            "chat_title" to contact.contactName, "chat_type" to contact.contactType.toString())
                }
                // Looks up the ids of this contact's unread messages, up to newMessageCount of
                // them, and sends them to the push service as read.
                UserDbService.getCurrentUserInstance()?.getUnreadIdsSimpleAsync(contact.contactType, contact.contactId, contact.newMessageCount, object : AsyncCallbackWrapper<List<Long>>() {
                    override fun onComplete(result: List<Long>?) {
                        if (result != null && !result.isEmpty()) {
                            val message = ReadMessage().apply {
                                // The id list is copied into a LongArray of the same size.
                                this.id = LongArray(result.size)
                                for ((i, id) in result.withIndex()) {
                                    this.id[i] = id
                                }
                            }
                            NettyPushService.send(context, message)
                        }
                    }
                })
                // Resets the local unread count to 0 right away without waiting for the read
                // message, and passes no callback.
                UserDbService.getCurrentUserInstance()?.updateRecentContactNewMessageCountAsync(contact.contactType, contact.contactId, 0, null)
            }
        })
    }

    /**
     * Every caller shown uses the default, so unread uids are always reloaded with the messages.
     */
    private fun updateNewMessage(updateRedPoint: Boolean = true) {
        presenter.getMessage()
        if (updateRedPoint) {
            presenter.getUnreadMessageUids()
        }
    }

    fun refresh() {
        if (canRefresh) {
            // Scrolls back to the top so the refresh header shows, then autoRefresh runs the
            // listener set in init.
            scroll_view.scrollTo(0,0)
            refresh_layout.autoRefresh()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code with an OK result triggers a reload, not only REQUEST_CODE.
        if (resultCode == Activity.RESULT_OK) {
            refresh()
        }
    }

    inner class MessageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateNewMessage()
        }
    }

    inner class MessageAdapter : BaseRecyclerAdapter<RecentContact>(context, messages, R.layout.layout_item_new_message) {
        /**
         * Does nothing when either argument is null.
         */
        override fun convert(holder: BaseRecyclerHolder?, item: RecentContact?, position: Int, isScrolling: Boolean) {
            if (item != null && holder != null) {
                holder.setAvatarByUrl(R.id.headset, item.icon)
                holder.setText(R.id.name, item.contactName)
                if (item.newMessageCount > 0) {
                    holder.setViewVisible(R.id.new_msg_count, View.VISIBLE)
                    // Counts above 99 show as "99+", so 150 shows "99+" and 7 shows "7".
                    holder.setText(R.id.new_msg_count, if (item.newMessageCount > 99) "99+" else "" +item.newMessageCount)
                } else {
                    // INVISIBLE keeps the badge's space, so items without new messages keep the
                    // same layout.
                    holder.setViewVisible(R.id.new_msg_count, View.INVISIBLE)
                }
            }
        }
    }

    companion object {
        /**
         * Banner height as a fraction of the screen width.
         */
        private const val BANNER_RATIO = 0.4
        /**
         * Passed when opening AppEditActivity, though onActivityResult does not check it.
         */
        const val REQUEST_CODE = 0x00
    }
}
