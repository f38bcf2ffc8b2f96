/*
 * Shows a pull-to-refresh, paged list of topics for one time range and lets the user open, like,
 * comment on, copy and delete them. The range comes from the "type" argument: 2 means this week, 3
 * this month, 4 this year, and any other value means today. The fragment is the view side of
 * NewCirclePresenter. onRefresh and onLoadMore ask the presenter for topics in the last selected
 * group, and results come back through the NewCircleContract.View overrides, which change topicV2s
 * and notify the adapter. The adapter's convert method binds each row and sends taps either to
 * presenter calls (praiseTopic, deleteTopic) or to CircleDetailActivity. A CircleDeleteEvent from
 * EventBus reloads the list; the fragment registers in onStart and unregisters in onDestroy.
 */
package com.welnoto.ischool.mvp.module.honor

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.huawei.hms.framework.common.ContextCompat
import com.scwang.smartrefresh.header.PhoenixHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.CircleDetailActivity
import com.welnoto.ischool.activity.MyHomePageActivity
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.base.BaseRecyclerAdapter
import com.welnoto.ischool.base.BaseRecyclerHolder
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.WrapContentLinearLayoutManager
import com.welnoto.ischool.config.RuntimeConfig
import com.welnoto.ischool.event.CircleDeleteEvent
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.model.SigninInfo
import com.welnoto.ischool.model.TopicV2
import com.welnoto.ischool.mvp.module.circle.NewCircleContract
import com.welnoto.ischool.mvp.module.circle.NewCirclePresenter
import com.welnoto.ischool.ubb.Ubb
import com.welnoto.ischool.util.GlideUtil
import com.welnoto.ischool.util.KeyboardUtils
import com.welnoto.ischool.util.LogUtils
import com.welnoto.ischool.util.NetWorkUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.TimeUtils
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.AlertDialog
import com.welnoto.ischool.view.ListEmptyView
import com.welnoto.ischool.view.MixtureTextView
import com.welnoto.ischool.view.SelectDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HonorFragment : FragmentBase(), NewCircleContract.View, OnRefreshListener, OnLoadMoreListener {
    /**
     * Created on first use with this fragment as its view, so the presenter always reports back to
     * this instance.
     */
    private val presenter by lazy { NewCirclePresenter(this) }
    /**
     * Backing list shared with the adapter. Every change to it is followed by a notify call on the
     * adapter so the RecyclerView stays in step.
     */
    private val topicV2s = mutableListOf<TopicV2>()

    /**
     * Built on first access, which happens in init after the view exists, so context is available
     * when the adapter is created.
     */
    private val adapter by lazy {
        object : BaseRecyclerAdapter<TopicV2>(context, topicV2s, R.layout.layout_item_honor) {
             /**
              * Rebinds every view and listener on each call because holders are recycled. Each
              * branch sets both the shown and the hidden state, so nothing is left over from the
              * previous item.
              */
             override fun convert(
                holder: BaseRecyclerHolder?,
                item: TopicV2?,
                position: Int,
                isScrolling: Boolean
            ) {
                // Row, plain text and mixed text all open the detail screen with the input box
                // hidden and request code 1024. The position is the one captured at bind time.
                holder?.setViewOnClickListener(
                    R.id.circle_item_layout
                ) { v: View? ->
                    val intent = Intent(context, CircleDetailActivity::class.java)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item?.id)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5)
                    // Started from the fragment, so the result for 1024 is delivered to this
                    // fragment.
                    startActivityForResult(intent, 1024)
                }
                holder?.setViewOnClickListener(
                    R.id.circle_item_content_text
                ) { v: View? ->
                    val intent = Intent(context, CircleDetailActivity::class.java)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item?.id)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5)
                    startActivityForResult(intent, 1024)
                }
                holder?.setViewOnClickListener(
                    R.id.circle_item_content
                ) { v: View? ->
                    val intent = Intent(context, CircleDetailActivity::class.java)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item?.id)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5)
                    startActivityForResult(intent, 1024)
                }
                // Views are looked up once per bind, so the copy actions read whatever text is
                // showing when the long press happens.
                val honorImage = holder?.getView<ImageView>(R.id.honor_icon)
                val textView = holder?.getView<TextView>(R.id.circle_item_content_text)
                val textView1 = holder?.getView<MixtureTextView?>(R.id.circle_item_content)
                // The long press offers a one-entry "copy" dialog, and the listener ignores which
                // entry was chosen. Returning true consumes the long press so the row's click does
                // not also fire.
                holder?.setViewLongClickListener(
                    R.id.circle_item_content_text
                ) {
                    val strArray = mutableListOf<String>()
                    val postContent = ResourceHelper.getString(R.string.copy)
                    strArray.add(postContent)

                    SelectDialog(activity, R.style.transparentFrameWindowStyle,
                        SelectDialog.SelectDialogListener { _, _, _, _ ->
                            val clip = ClipData.newPlainText("text", textView?.text.toString())
                            myClipboard.setPrimaryClip(clip)
                        }, strArray).show()
                    true
                }
                holder?.setViewLongClickListener(
                    R.id.circle_item_content
                ) {
                    val strArray = mutableListOf<String>()
                    val postContent = ResourceHelper.getString(R.string.copy)
                    strArray.add(postContent)
                    SelectDialog(activity, R.style.transparentFrameWindowStyle,
                        SelectDialog.SelectDialogListener { _, _, _, _ ->
                            val clip = ClipData.newPlainText("text", textView1?.getText().toString())
                            myClipboard.setPrimaryClip(clip)
                        }, strArray).show()
                    true
                }

                // The honor icon is hidden when the URL is null or empty; otherwise it is loaded
                // into the same ImageView.
                if (item?.honorIconUrl.isNullOrEmpty()) {
                    honorImage?.visibility = View.GONE
                } else {
                    honorImage?.visibility = View.VISIBLE
                    GlideUtil.setRawImage(item?.honorIconUrl, honorImage)
                }

                LogUtils.a("AttachLayout", "content：${item?.content}")

                // Types 1 and 2 render through MixtureTextView and show a view-count icon. Type 1
                // gets a red notice flag; type 2 gets a blue flag named from subjectTitle plus the
                // homework label. Every other type, and a null item, takes the UBB text path
                // below.
                if (item != null && (item.topicType == 1 || item.topicType == 2)) {
                    //有icon
                    holder?.setViewVisible(R.id.circle_item_content, View.VISIBLE)
                    holder?.setViewVisible(R.id.circle_item_content_text, View.GONE)
                    holder?.setText(R.id.circle_item_like_icon, getResourceString(R.string.icon_view))
                    holder?.setMixtureText(R.id.circle_item_content, item.content)
                    if (item.topicType == 1) {
                        holder?.setText(R.id.circle_item_comment_icon, getResourceString(R.string.icon_comment))
                        holder?.setViewBackground(R.id.circle_item_flag_layout, getResourceDrawable(R.drawable.btn_circle_red_5))
                        holder?.setText(R.id.circle_item_flag_icon, getResourceString(R.string.icon_notice))
                        holder?.setText(R.id.circle_item_flag_name, getResourceString(R.string.notice))
                    } else {
                        holder?.setText(R.id.circle_item_comment_icon, getResourceString(R.string.icon_homeworkfinished))
                        holder?.setViewBackground(R.id.circle_item_flag_layout, getResourceDrawable(R.drawable.btn_circle_blue_5))
                        holder?.setText(R.id.circle_item_flag_icon, getResourceString(R.string.icon_homework))
                        holder?.setText(R.id.circle_item_flag_name, item.subjectTitle + getResourceString(R.string.homework))
                    }
                } else {
                    //无icon
                    holder?.setText(
                        R.id.circle_item_like_icon,
                        getResourceString(R.string.icon_likes))
                    //隐藏普通文字，显示UBB文字
                    holder?.setViewVisible(R.id.circle_item_content, View.GONE)
                    // Only one of the two content views is visible at a time. The copy handlers
                    // match this: each reads from its own view.
                    holder?.setViewVisible(R.id.circle_item_content_text, View.VISIBLE)
                    holder?.setTextMovementMethod(R.id.circle_item_content_text)
                    //解析html
                    val html = Ubb.fromUbb(item?.content, true, 140)
                    holder?.setText(R.id.circle_item_content_text, html)
                }

                val icon = item?.author?.icon
                if (icon != null) {
                    holder?.setAvatarByUrl(R.id.circle_item_avatar, icon)
                }
                holder?.setText(R.id.circle_item_name, item?.author?.userName)
                // A null item or createTs is formatted as 0L.
                holder?.setText(R.id.circle_item_time, TimeUtils.millis2StringIschool(item?.createTs ?: 0L))
                // The attachment area is shown only when the topic carries an attach object.
                if (item?.attach == null) {
                    holder?.setViewVisible(R.id.circle_item_attach, View.GONE)
                } else {
                    holder?.setViewVisible(R.id.circle_item_attach, View.VISIBLE)
                    holder?.setAttach(R.id.circle_item_attach, activity, item.attach)
                }
                holder?.setText(R.id.circle_item_comment_num, item?.commentCount.toString())
                holder?.setText(R.id.circle_item_like_num, item?.praiseCount.toString())
                // Liked rows colour all three like views red, and other rows use grey.
                // praiseTopicSuccess flips these same three views, so the two places must stay in
                // sync.
                if (item != null && item.isIPraised) {
                    holder?.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.red))
                    holder?.setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.red))
                    holder?.setTextColor(R.id.honor_item_like, ResourceHelper.getColor(R.color.red))
                } else {
                    holder?.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.gray_light))
                    holder?.setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.gray_light))
                    holder?.setTextColor(R.id.honor_item_like, ResourceHelper.getColor(R.color.honor_gray))
                }
                // Both like areas call the same presenter method. The holder is passed along so
                // praiseTopicSuccess can recolour this exact row without a rebind.
                holder?.setViewOnClickListener(
                    R.id.circle_item_like
                ) { v: View? -> presenter.praiseTopic(item, holder) }

                holder?.setViewOnClickListener(
                    R.id.honor_item_like_button
                ) { v: View? -> presenter.praiseTopic(item, holder) }

                // The comment button opens the detail screen with the input shown and the item's
                // real topicType. It is started through the activity, so the 1024 result goes to
                // the activity, not to this fragment.
                holder?.setViewOnClickListener(
                    R.id.circle_item_comment
                ) { v: View? ->
                    val intent = Intent(context, CircleDetailActivity::class.java)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item?.id)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", true)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item?.topicType)
                    activity?.startActivityForResult(intent, 1024)
                }
                //大赞部分添加输入框事件监听
                val commentEdit = holder?.getView(R.id.honor_comment_edit) as EditText?
                commentEdit?.setOnEditorActionListener(TextView.OnEditorActionListener { v1: TextView, actionId: Int, _: KeyEvent? ->
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        val commentStr = v1.text.toString()
                        if (commentStr.isNotEmpty()) {
                            // A null topic id is sent as 0L.
                            postComment(item?.id ?: 0L, commentStr, v1)
                        }
                        return@OnEditorActionListener true
                    }
                    false
                })

                holder?.setViewOnClickListener(
                    R.id.circle_item_other
                ) { v: View? -> showOthers(item?.id ?: 0L, position) }

                // Opens the author's home page by uid; a null author puts a null extra.
                holder?.setViewOnClickListener(
                    R.id.circle_item_avatar
                ) { v: View? ->
                    //返回用户信息界面
                    val intent = Intent(context, MyHomePageActivity::class.java)
                    intent.putExtra("EXTRA_DATA_UID", item?.author?.uid)
                    startActivity(intent)
                }

                //只有发布者本人才显示删除入口
                val author = item?.author
                // The "more" entry, which leads to delete, is visible only when the author's uid
                // equals the current user's uid.
                if (author != null && author.uid == AppService.getInstance().getCurrentUser().uid) {
                    holder?.setViewVisible(R.id.circle_item_other, View.VISIBLE)
                } else {
                    holder?.setViewVisible(R.id.circle_item_other, View.GONE)
                }

                // The first row shows the top decoration and the last row shows the bottom one. In
                // a one-row list, position 0 matches the first branch, so only the top decoration
                // shows.
                if (position == 0) {
                    holder?.setViewVisible(R.id.circle_item_decoration, View.VISIBLE)
                    holder?.setViewVisible(R.id.circle_item_bottom_decoration, View.GONE)
                } else if (position == topicV2s.size - 1) {
                    holder?.setViewVisible(R.id.circle_item_decoration, View.GONE)
                    holder?.setViewVisible(R.id.circle_item_bottom_decoration, View.VISIBLE)
                } else {
                    holder?.setViewVisible(R.id.circle_item_decoration, View.GONE)
                    holder?.setViewVisible(R.id.circle_item_bottom_decoration, View.GONE)
                }
            }
        }
    }


    /**
     * The clipboard service is looked up on the first copy, not when the fragment is created.
     */
    private val myClipboard by lazy {
        ContextCompat.getSystemService(context, "clipboard") as ClipboardManager
    }

    /**
     * Read once, on the first refresh. If the selected group changes later, this instance keeps
     * using the old gid.
     */
    private val groupId by lazy {
        RuntimeConfig.getInstance().lastSelectedGroup.gid
    }
    /**
     * Overwritten from the arguments at the start of init. It must be set before startTime and
     * endTime are first read, because their lazy values freeze whatever type holds at that moment.
     */
    private var type: Int = 1
    /**
     * Computed on the first refresh and then fixed. For example, type 3 gives the first day of the
     * current month, and type 1 gives today's date from the current time in seconds. A fragment
     * kept alive past midnight still queries the old day.
     */
    private val startTime by lazy {
        when (type) {
            2 -> TimeUtils.getFirstDayOfWeek()
            3 -> TimeUtils.getFirstDayOfMonth()
            4 -> TimeUtils.getFirstDayOfYear()
            else -> TimeUtils.getStrDate(System.currentTimeMillis() / 1000)
        }
    }
    private val endTime by lazy {
        when (type) {
            2 -> TimeUtils.getLastDayOfWeek()
            3 -> TimeUtils.getLastDayOfMonth()
            4 -> TimeUtils.getLastDayOfYear()
            else -> TimeUtils.getStrDate(System.currentTimeMillis() / 1000)
        }
    }

    /**
     * Order matters here: type is read first, then the list and refresh header are set up, and
     * only then does autoRefresh trigger onRefresh, which first reads type through startTime.
     */
    override fun init(savedInstanceState: Bundle?) {
        type = requireArguments().getInt(EXTRA_TYPE, 1)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        //初始化下拉刷新控件
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(PhoenixHeader(context))
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setPrimaryColorsId(R.color.blue)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setDisableContentWhenLoading(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()

        // Runs only for the page the host is showing: pager item 0 maps to type 1, item 1 to type
        // 2, and so on. When the list gets shorter, for example from bottom 1800 to 1200 when the
        // keyboard opens, it scrolls by (1800-1200)/3 = 200 px after the layout pass. The cast
        // assumes the host is HonorActivity.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnLayoutChangeListener { v, left, top, r, bottom, oldL, oldT, oldR, oldBottom ->
            if (type == (activity as HonorActivity).getCurrentItem() + 1) {
                if (bottom < oldBottom) {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView)
                        .post {
                            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                                .scrollBy(0, (oldBottom - bottom) / 3)
                        }
                }
            }
        }
    }

    /**
     * Lets the host reload this page through the refresh header, which ends up in onRefresh.
     */
    fun updateData() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    /**
     * The position must be inside topicV2s, or removeAt throws. notifyItemRangeChanged rebinds the
     * rows that follow, so their captured positions and first/last decorations are updated.
     */
    fun deleteData(position: Int) {
        topicV2s.removeAt(position)
        adapter.notifyItemRemoved(position)
        adapter.notifyItemRangeChanged(position, topicV2s.size)
        if (topicV2s.isEmpty()) {
            requireView().findViewById<ListEmptyView>(R.id.emptyView).setEmptyView(ListEmptyView.Status.EMPTY)
        }
    }

    /**
     * Refresh passes true and load-more passes false; the other arguments are the same for both.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.loadTopicListWithTime(true, groupId, 0, 0, 1, 1, startTime, endTime)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.loadTopicListWithTime(false, groupId, 0, 0, 1, 1, startTime, endTime)
    }

    /**
     * Not used by this screen.
     */
    override fun needRecharge() {}

    override fun showError(msg: String?) {
        ToastyUtil.showError(msg)
    }

    override fun showSwipeLoading() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun hideSwipeLoading() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    /**
     * Stops the spinner and shows the error state. When the network is connected, the text is
     * replaced with a generic retry message; otherwise ListEmptyView keeps its own error text.
     */
    override fun getDataError() {
        hideSwipeLoading()
        requireView().findViewById<ListEmptyView>(R.id.emptyView).setEmptyView(ListEmptyView.Status.ERROR)
        if (NetWorkUtil.isNetworkConnected(context)) {
            requireView().findViewById<ListEmptyView>(R.id.emptyView).setErrorText("未知错误，请重试！")
        }
    }

    /**
     * Ends the load-more footer and marks the list as having no more pages.
     */
    override fun setNoMoreData() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
    }

    /**
     * Clears any rows from an earlier load so the empty state is not drawn over stale items.
     */
    override fun setNoData() {
        hideSwipeLoading()
        requireView().findViewById<ListEmptyView>(R.id.emptyView).setEmptyView(ListEmptyView.Status.EMPTY)
        topicV2s.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * Replaces the whole list. The empty view is hidden only for non-empty data, so an empty
     * result leaves it in its previous state.
     */
    override fun setTopicInfo(data: List<TopicV2>) {
        if (data.isNotEmpty()) {
            requireView().findViewById<ListEmptyView>(R.id.emptyView).setEmptyView(ListEmptyView.Status.GONE)
        }
        topicV2s.clear()
        topicV2s.addAll(data)
        adapter.notifyDataSetChanged()
    }

    /**
     * Appends a page. For example, with 20 rows and 10 new ones, begin is 20 and rows 20 to 29 are
     * reported as inserted.
     */
    override fun addTopicInfo(data: List<TopicV2>) {
        val begin = topicV2s.size
        topicV2s.addAll(data)
        adapter.notifyItemRangeInserted(begin, data.size)
    }

    override fun stopLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    /**
     * Not used by this screen.
     */
    override fun showSignInData(data: SigninInfo?) {}

    /**
     * Same removal as deleteData, called after the presenter reports a successful delete at that
     * position.
     */
    override fun deleteSuccess(position: Int) {
        topicV2s.removeAt(position)
        adapter.notifyItemRemoved(position)
        adapter.notifyItemRangeChanged(position, topicV2s.size)
        if (topicV2s.isEmpty()) {
            requireView().findViewById<ListEmptyView>(R.id.emptyView).setEmptyView(ListEmptyView.Status.EMPTY)
        }
    }

    /**
     * Branches on the state before the toggle. A liked item with praiseCount 5 turns grey, shows 4
     * and ends with isIPraised false. Changing the item in place keeps later convert calls in step
     * with what this row shows.
     */
    override fun praiseTopicSuccess(item: TopicV2, holder: BaseRecyclerHolder) {

        if (item.isIPraised) {
            holder.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.gray_light))
                .setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.gray_light))
                .setText(R.id.circle_item_like_num, (--item.praiseCount).toString())
            holder.setTextColor(R.id.honor_item_like, ResourceHelper.getColor(R.color.honor_gray))
        } else {
            holder.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.red))
                .setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.red))
                .setText(R.id.circle_item_like_num, (++item.praiseCount).toString())
            holder.setTextColor(R.id.honor_item_like, ResourceHelper.getColor(R.color.red))
        }
        item.isIPraised = !item.isIPraised
    }

    /**
     * A delete anywhere that posts this event reloads the whole list rather than removing one row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CircleDeleteEvent?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    /**
     * onStart can run many times, so the check prevents registering twice. The fragment stays
     * registered between onStop and onDestroy.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Unsubscribes the presenter and leaves EventBus before the base class tears down.
     */
    override fun onDestroy() {
        presenter.unSubscribe()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

     /**
      * Offers a single "delete" entry at index 0, which opens a confirmation dialog.
      */
     fun showOthers(postId: Long, pos: Int) {
        val strArray = mutableListOf<String>()
        strArray.add("删除")
        showDialog(
            SelectDialog.SelectDialogListener { _, _, which, _ ->
                if (which == 0) {
                    showDeleteDialog(postId, pos)
                }
            }, strArray)
    }

    /**
     * The dialog is shown only when the base class's canUpdateUI allows it; otherwise it is built
     * and dropped.
     */
    private fun showDialog(listener: SelectDialog.SelectDialogListener, lists: List<String>) {
        val dialog = SelectDialog(activity, R.style.transparentFrameWindowStyle, listener, lists)
        if (canUpdateUI()) dialog.show()
    }

    /**
     * Deletion goes to the presenter only after confirmation. The cancel handler does nothing.
     */
    private fun showDeleteDialog(postId: Long, pos: Int) {
        AlertDialog(context).builder()
            .setTitle("警告")
            .setMsg("确定删除这条班圈内容吗？")
            .setPositiveButton("确认删除"
            ) { v: View? -> presenter.deleteTopic(postId, pos) }
            .setNegativeButton(
                "取消"
            ) { v: View? -> }
            .show()
    }

     /**
      * Posts asynchronously with the given topic id. The 0 and the empty list are passed as they
      * stand. On success, the input is cleared and the keyboard is hidden; on failure, a toast
      * shows the error message.
      */
     fun postComment(l: Long, content: String, v: TextView) {
        AppService.getInstance()
            .commentTopicAsync(l, 0, content, emptyList(), object : IAsyncCallback<ApiResult?> {
                override fun onError(error: IAsyncCallback.ErrorInfo?) {
                    ToastyUtil.showError("评论失败: " + error?.error?.message)
                }

                override fun onComplete(result: ApiResult?) {
                    ToastyUtil.showSuccess("评论成功")
                    v.setText("")
                    //隐藏键盘
                    KeyboardUtils.hideSoftInput(activity)
                }
            })
    }

    companion object {
        private const val EXTRA_TYPE = "extra_type"
        /**
         * The type goes into the arguments bundle, so it is still there when the system recreates
         * the fragment.
         */
        fun newInstance(type: Int): HonorFragment {
            val fragment = HonorFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Layout inflated by FragmentBase.
     */
    protected override fun getContentViewLayoutID() = R.layout.fragment_honor

    /**
     * Visibility hooks are empty; loading starts from init instead.
     */
    protected override fun onUserVisible() {}
    protected override fun onFirstUserInVisible() {}
    protected override fun onUserInvisible() {}
    protected override fun onFirstUserVisible() {}
}
