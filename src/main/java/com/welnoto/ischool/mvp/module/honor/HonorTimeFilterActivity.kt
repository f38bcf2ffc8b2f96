/*
 * Shows one group's topic list, filtered by a start and end date that the user picks. startDate
 * and endDate come from the launch extras or from two date pickers in a filter panel. Once both
 * are set and start is not after end, a pull-to-refresh runs onRefresh. onRefresh and onLoadMore
 * pass the current range to NewCirclePresenter, which answers through the View callbacks
 * (setTopicInfo, addTopicInfo, setNoData, deleteSuccess, praiseTopicSuccess). Those callbacks
 * change topicV2s, the list behind the adapter, and then notify the adapter. Screens opened with
 * request code 1024 cause a reload when they return RESULT_OK, and so does any CircleDeleteEvent
 * arriving through EventBus, which is registered in onStart.
 */
package com.welnoto.ischool.mvp.module.honor

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.activity.CircleDetailActivity
import com.welnoto.ischool.activity.MyHomePageActivity
import com.welnoto.ischool.activity.SendHonorActivity
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.base.BaseRecyclerAdapter
import com.welnoto.ischool.base.BaseRecyclerHolder
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.ProjectVersion
import com.welnoto.ischool.common.WrapContentLinearLayoutManager
import com.welnoto.ischool.config.RuntimeConfig
import com.welnoto.ischool.event.CircleDeleteEvent
import com.welnoto.ischool.model.SigninInfo
import com.welnoto.ischool.model.TopicV2
import com.welnoto.ischool.mvp.module.circle.NewCircleContract
import com.welnoto.ischool.mvp.module.circle.NewCirclePresenter
import com.welnoto.ischool.ubb.Ubb
import com.welnoto.ischool.util.GlideUtil
import com.welnoto.ischool.util.IntentUtil
import com.welnoto.ischool.util.KeyboardUtils
import com.welnoto.ischool.util.LogUtils
import com.welnoto.ischool.util.NetWorkUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.SoftKeyBoardListener
import com.welnoto.ischool.util.TimeUtils
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.AlertDialog
import com.welnoto.ischool.view.ListEmptyView
import com.welnoto.ischool.view.MixtureTextView
import com.welnoto.ischool.view.NewTitleView
import com.welnoto.ischool.view.SelectDialog

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Is both the presenter's view and the refresh layout's refresh and load-more listener, so every
 * load starts and ends in this class.
 */
class HonorTimeFilterActivity : ActivityBase(),NewCircleContract.View, OnRefreshListener,
    OnLoadMoreListener {

    /**
     * Lazy, so the presenter is built the first time onRefresh, onLoadMore, a like click or a
     * delete uses it, and never before init has run.
     */
    private val presenter by lazy {
        NewCirclePresenter(this)
    }

    /**
     * Date range kept as "yyyy-MM-dd" text; an empty string means not chosen yet, and the filter
     * only fires once both are non-empty.
     */
    private var startDate = ""

    private var endDate = ""

    /**
     * Backing list shared with the adapter; the callbacks below change it in place and then notify
     * the adapter, so it must stay the same instance.
     */
    private val topicV2s: MutableList<TopicV2> = mutableListOf()

    /**
     * Built on first access, which is the adapter assignment in init; it holds topicV2s by
     * reference, so it sees later changes once notified.
     */
    private val adapter: BaseRecyclerAdapter<TopicV2> by lazy {
        object : BaseRecyclerAdapter<TopicV2>(this, topicV2s, R.layout.layout_item_honor) {
            /**
             * Rebinds every listener on each bind, so a recycled holder's click lambdas always
             * capture the current item and position instead of an earlier row's.
             */
            override fun convert(holder: BaseRecyclerHolder?, item: TopicV2?, position: Int, isScrolling: Boolean) {
                // Tapping the row body opens the detail screen with input hidden and both type
                // extras set to 5. Request code 1024 lets onActivityResult reload the list when
                // the detail returns RESULT_OK.
                holder?.setViewOnClickListener(R.id.circle_item_layout, View.OnClickListener {
                    val intent = Intent(
                        this@HonorTimeFilterActivity,
                        CircleDetailActivity::class.java
                    )
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item?.id)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5)
                    startActivityForResult(intent, 1024)
                })

                // Same launch as the row click, for the plain-text content view, so a tap on the
                // text still opens the detail and is not only handled by the text view.
                holder?.setViewOnClickListener(R.id.circle_item_content_text) {
                    val intent = Intent(
                        this@HonorTimeFilterActivity,
                        CircleDetailActivity::class.java
                    )
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item?.id)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5)
                    startActivityForResult(intent, 1024)
                }

                // Same launch again, for the mixture content view used by topic types 1 and 2.
                holder?.setViewOnClickListener(R.id.circle_item_content) {
                    val intent = Intent(
                        this@HonorTimeFilterActivity,
                        CircleDetailActivity::class.java
                    )
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item?.id)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5)
                    startActivityForResult(intent, 1024)
                }

                // Views are looked up once here so the copy lambdas below read the text currently
                // bound to this holder.
                val honorIcon = holder?.getView<ImageView>(R.id.honor_icon)

                val contentText = holder?.getView<TextView>(R.id.circle_item_content_text)

                val mixtureText = holder?.getView<MixtureTextView>(R.id.circle_item_content)

                // Only one option, copy, is offered, so the dialog listener ignores the chosen
                // position. The result is true, so the long press is consumed.
                holder?.setViewLongClickListener(R.id.circle_item_content_text) {
                    // A fresh one-entry list is built on each long press, so the dialog always
                    // shows the copy label as its only choice.
                    val longPressSelects: MutableList<String> = ArrayList()
                    longPressSelects.add(ResourceHelper.getString(R.string.copy))
                    SelectDialog(this@HonorTimeFilterActivity, R.style.transparentFrameWindowStyle,
                        SelectDialog.SelectDialogListener { _, _, position, _ ->
                            val text = contentText?.text.toString()
                            val clip = ClipData.newPlainText("text", text)
                            // Copies the visible text, which for this view is the text produced by
                            // Ubb.fromUbb, into the clipboard as a plain-text clip.
                            myClipboard.setPrimaryClip(clip)
                        }, longPressSelects as List<String>?
                    ).show()
                    true
                }

                // Mirror of the handler above for the mixture content view, copying its text
                // instead.
                holder?.setViewLongClickListener(R.id.circle_item_content) {
                    val longPressSelects: MutableList<String> = ArrayList()
                    longPressSelects.add(ResourceHelper.getString(R.string.copy))
                    SelectDialog(this@HonorTimeFilterActivity, R.style.transparentFrameWindowStyle,
                        SelectDialog.SelectDialogListener { _, _, position, _ ->
                            val text = mixtureText?.text.toString()
                            val clip = ClipData.newPlainText("text", text)
                            myClipboard.setPrimaryClip(clip)
                        }, longPressSelects as List<String>?
                    ).show()
                    true
                }

                // A null or empty icon URL hides the icon view, so a recycled row never keeps the
                // previous row's image.
                if (item?.honorIconUrl.isNullOrEmpty()){
                    honorIcon?.visibility = View.GONE
                }else{
                    honorIcon?.visibility = View.VISIBLE
                    GlideUtil.setRawImage(item?.honorIconUrl, honorIcon)
                }

                LogUtils.a("AttachLayout", "content："+item?.content)

                // Topic types 1 and 2 show the mixture content view with the view icon; type 1
                // gets a red notice flag, and type 2 gets a blue homework flag whose name is the
                // subject title followed by the homework label.
                if (item != null && (item.topicType == 1 || item.topicType == 2)) {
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
                    // Any other type, or a null item, shows plain text with the likes icon;
                    // setTextMovementMethod is applied before the spanned text is set.
                    holder?.setText(R.id.circle_item_like_icon, getResourceString(R.string.icon_likes))
                    holder?.setViewVisible(R.id.circle_item_content, View.GONE)
                    holder?.setViewVisible(R.id.circle_item_content_text, View.VISIBLE)
                    holder?.setTextMovementMethod(R.id.circle_item_content_text)
                    val spanned = Ubb.fromUbb(item?.content, true, 140)
                    holder?.setText(R.id.circle_item_content_text, spanned)
                }
                // The avatar is set only when an icon exists, so a row with no icon keeps whatever
                // image the recycled holder last had.
                item?.author?.icon?.let { holder?.setAvatarByUrl(R.id.circle_item_avatar, it) }
                holder?.setText(R.id.circle_item_name, item?.author?.userName)
                // A missing item or timestamp is formatted as 0L rather than skipped.
                holder?.setText(R.id.circle_item_time, TimeUtils.millis2StringIschool(item?.createTs ?: 0L))
                // This VISIBLE is always overridden by the attach check right after, which hides
                // the view when attach is null.
                holder?.setViewVisible(R.id.circle_item_attach, View.VISIBLE)

                if (item?.attach == null) {
                    holder?.setViewVisible(R.id.circle_item_attach, View.GONE)
                } else {
                    holder?.setViewVisible(R.id.circle_item_attach, View.VISIBLE)
                    holder?.setAttach(R.id.circle_item_attach, this@HonorTimeFilterActivity, item.attach)
                }

                holder?.setText(R.id.circle_item_comment_num, (item?.commentCount).toString())
                holder?.setText(R.id.circle_item_like_num, (item?.praiseCount).toString())

                // Comparing with true treats a null item or flag as not liked, so the icon, count
                // and honor like label all take the gray colors.
                if (item?.isIPraised == true) {
                    holder?.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.red))
                    holder?.setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.red))
                    holder?.setTextColor(R.id.honor_item_like, ResourceHelper.getColor(R.color.red))
                } else {
                    holder?.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.gray_light))
                    holder?.setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.gray_light))
                    holder?.setTextColor(R.id.honor_item_like, ResourceHelper.getColor(R.color.honor_gray))
                }
                // Both like controls hand the item and holder to the presenter; praiseTopicSuccess
                // later recolors this same holder and changes the item's count.
                holder?.setViewOnClickListener(R.id.circle_item_like, View.OnClickListener {
                    presenter.praiseTopic(
                        item,
                        holder
                    )
                })

                holder?.setViewOnClickListener(R.id.honor_item_like_button) {
                    presenter.praiseTopic(
                        item,
                        holder
                    )
                }

                // The comment control opens the detail with input shown and passes the item's own
                // topicType, not the fixed 5 used by the row clicks.
                holder?.setViewOnClickListener(R.id.circle_item_comment, View.OnClickListener {
                    val intent = Intent(
                        this@HonorTimeFilterActivity,
                        CircleDetailActivity::class.java
                    )
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item?.id)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", true)
                    intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item?.topicType)
                    startActivityForResult(intent, 1024)
                })


                val commentEdit = holder?.getView<EditText>(R.id.honor_comment_edit)
                // Only the IME send action is handled: non-empty text is posted and true consumes
                // the action, while every other action returns false so the keyboard's default
                // still runs.
                commentEdit?.setOnEditorActionListener { v, actionId, event ->
                    return@setOnEditorActionListener when (actionId) {
                        EditorInfo.IME_ACTION_SEND -> {
                            val string = v.text.toString()
                            if (string.isNotEmpty()) {
                                // A null item id is sent as 0L.
                                postComment(item?.id ?: 0L, string, v)
                            }
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }

                // Opens the one-entry delete menu for this topic; the adapter position is carried
                // along so the row can be removed by index.
                holder?.setViewOnClickListener(R.id.circle_item_other, View.OnClickListener { showOthers(item?.id ?: 0L, position) })
                holder?.setViewOnClickListener(R.id.circle_item_avatar, View.OnClickListener {
                    val intent = Intent(
                        this@HonorTimeFilterActivity,
                        MyHomePageActivity::class.java
                    )
                    // The author's uid is passed under EXTRA_DATA_UID; a null author makes it
                    // null.
                    intent.putExtra("EXTRA_DATA_UID", item?.author?.uid)
                    startActivity(intent)
                })
                // The delete menu shows only on the current user's own topics.
                if (item?.author != null && item.author.uid == AppService.getInstance().currentUser.uid) {
                    holder?.setViewVisible(R.id.circle_item_other, View.VISIBLE)
                } else {
                    holder?.setViewVisible(R.id.circle_item_other, View.GONE)
                }
                // Only the first row shows the decoration view, and the else branch keeps recycled
                // rows from keeping it.
                if (position == 0) {
                    holder?.setViewVisible(R.id.circle_item_decoration, View.VISIBLE)
                } else {
                    holder?.setViewVisible(R.id.circle_item_decoration, View.GONE)
                }
            }
        }
    }

    /**
     * Looked up once, on the first copy, and reused for every copy after that.
     */
    private val myClipboard: ClipboardManager by lazy {
        ContextCompat.getSystemService(this, Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    /**
     * Read once, when onRefresh or onLoadMore first asks for it, so a later change to the last
     * selected group does not reach this screen.
     */
    private val groupId by lazy {
        RuntimeConfig.getInstance().lastSelectedGroup.gid
    }

    companion object {

        private const val EXTRA_START = "extra_start"
        private const val EXTRA_END = "extra_end"

        /**
         * Launch helper; the start and end strings may be empty, and init then opens the filter
         * panel instead of loading.
         */
        fun startActivity(context: Context, start: String, end: String) {
            val intent = Intent(context, HonorTimeFilterActivity::class.java)
            intent.putExtra(EXTRA_START, start)
            intent.putExtra(EXTRA_END, end)
            context.startActivity(intent)
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        // Missing extras become "", which the check at the end of init treats as no range.
        startDate = intent.getStringExtra(EXTRA_START) ?: ""
        endDate = intent.getStringExtra(EXTRA_END) ?: ""

        // The title's left button closes the screen.
        findViewById<NewTitleView>(R.id.honor_title).setLeftButtonAsFinish(this)
        findViewById<NewTitleView>(R.id.honor_title).setTitle(getResourceString(R.string.moral_eduction_eva))

        // The title's right calendar button reopens the filter panel.
        initTitleRight()

        //设置发帖监听
        if (ProjectVersion.isTeacher()) {
            // Only teacher builds see the send button, which opens SendHonorActivity with request
            // code 1024 so a RESULT_OK return reloads the list.
            findViewById<LinearLayout>(R.id.send_button).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.send_button).setOnClickListener {
                IntentUtil.newIntentForResult(this@HonorTimeFilterActivity, SendHonorActivity::class.java, 1024)
            }
        }

        // The send button is hidden while the soft keyboard is up (for example while a row's
        // comment box is in use). It comes back on hide only for teachers, which matches the rule
        // above.
        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                findViewById<LinearLayout>(R.id.send_button).visibility = View.GONE
            }

            override fun keyBoardHide(height: Int) {
                if (ProjectVersion.isTeacher()) {
                    findViewById<LinearLayout>(R.id.send_button).visibility = View.VISIBLE
                }
            }
        })

        // A vertical, non-reversed list using the project's wrap-content layout manager.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = WrapContentLinearLayoutManager(this@HonorTimeFilterActivity!!, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(PhoenixHeader(this@HonorTimeFilterActivity))
        // This activity receives the refresh and load-more callbacks, so every autoRefresh call in
        // this class ends up in onRefresh.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this@HonorTimeFilterActivity)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this@HonorTimeFilterActivity)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setPrimaryColorsId(R.color.blue)
        // Stops the content from taking touches while a refresh or load is running.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setDisableContentWhenLoading(true)


        // When the list shrinks from below, scroll by the lost height so the content stays in view
        findViewById<RecyclerView>(R.id.recyclerView).addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom) {
                // Example: bottom falls from 2400 to 1800, so the list scrolls by 600. Posting
                // waits until the current layout pass is done before scrolling.
                findViewById<RecyclerView>(R.id.recyclerView).post { findViewById<RecyclerView>(R.id.recyclerView).scrollBy(0, oldBottom - bottom) }
            }
        }

        // Consumes clicks so they do not reach the overlay behind the header
        findViewById<LinearLayout>(R.id.time_filter_header).setOnClickListener {

        }

        // Start-date picker. It opens on today while the label still shows its placeholder text;
        // otherwise it opens on the date parsed from the label.
        findViewById<TextView>(R.id.start_text).setOnClickListener {
            val calendar = Calendar.getInstance()
            calendar.time = Date(System.currentTimeMillis())
            val year: Int
            val month: Int
            val day: Int
            if (findViewById<TextView>(R.id.start_text).text == "请选择开始时间") {
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH)
                day = calendar.get(Calendar.DAY_OF_MONTH)
            } else {
                // The label holds "yyyy-MM-dd", so a split on "-" gives year, month and day. The
                // month is lowered by one because Calendar months start at 0: text ending "-11-07"
                // becomes month index 10, day 7.
                val startDate = findViewById<TextView>(R.id.start_text).text
                val spliteDates = startDate.split("-")
                year = spliteDates[0].toInt()
                month = spliteDates[1].toInt() - 1 //月份时从0开始的
                day = spliteDates[2].toInt()
            }
            // The picker starts on the year, month and day worked out above; the listener sets the
            // new label and the field.
            val dialog = DatePickerDialog(this@HonorTimeFilterActivity,
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker?, selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
                        // Month index below 9 means the shown month (index + 1) has one digit and
                        // needs a leading zero: index 8 gives "09" but index 9 gives "10". A day
                        // below 10 gets its own zero, so index 2 and day 5 end in "-03-05".
                        if (selectedMonth < 9) {
                            if (selectedDay < 10) {
                                findViewById<TextView>(R.id.start_text).text = "$selectedYear-0${selectedMonth + 1}-0$selectedDay"
                            } else {
                                findViewById<TextView>(R.id.start_text).text = "$selectedYear-0${selectedMonth + 1}-$selectedDay"
                            }
                        } else {
                            if (selectedDay < 10) {
                                findViewById<TextView>(R.id.start_text).text = "$selectedYear-${selectedMonth + 1}-0$selectedDay"
                            } else {
                                findViewById<TextView>(R.id.start_text).text = "$selectedYear-${selectedMonth + 1}-$selectedDay"
                            }
                        }
                        // The field is updated from the label before the range check, so the check
                        // and the refresh that follows both use the new start.
                        startDate = findViewById<TextView>(R.id.start_text).text.toString()
                        if (startDate.isNotEmpty() && endDate.isNotEmpty()) {
                            // 判断startDate <= endDate
                            if (TimeUtils.string2Millis(startDate, "yyyy-MM-dd") <= TimeUtils.string2Millis(endDate, "yyyy-MM-dd")) {
                                // autoRefresh leads to onRefresh, which reloads page one with the
                                // current fields, and the panel closes.
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                                findViewById<LinearLayout>(R.id.time_filter_layout).visibility = View.GONE
                            } else {
                                // When start is after end, only a warning toast is shown; the
                                // panel stays open and nothing is reloaded.
                                ToastyUtil.showWarning("结束时间应大于开始时间")
                            }
                        }
                    }
                }, year, month, day)
            dialog.show()
        }

        // End-date picker, with the same parsing, zero-padding and range check as the start
        // picker, but writing endDate and the end label.
        findViewById<TextView>(R.id.end_text).setOnClickListener {
            val calendar = Calendar.getInstance()
            calendar.time = Date(System.currentTimeMillis())
            val year: Int
            val month: Int
            val day: Int
            if (findViewById<TextView>(R.id.end_text).text == "请选择结束时间") {
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH)
                day = calendar.get(Calendar.DAY_OF_MONTH)
            } else {
                val endDate = findViewById<TextView>(R.id.end_text).text
                val spliteDates = endDate.split("-")
                year = spliteDates[0].toInt()
                month = spliteDates[1].toInt() - 1 //月份时从0开始的
                day = spliteDates[2].toInt()
            }
            val dialog = DatePickerDialog(this@HonorTimeFilterActivity,
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker?, selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
                        if (selectedMonth < 9) {
                            if (selectedDay < 10) {
                                findViewById<TextView>(R.id.end_text).text = "$selectedYear-0${selectedMonth + 1}-0$selectedDay"
                            } else {
                                findViewById<TextView>(R.id.end_text).text = "$selectedYear-0${selectedMonth + 1}-$selectedDay"
                            }
                        } else {
                            if (selectedDay < 10) {
                                findViewById<TextView>(R.id.end_text).text = "$selectedYear-${selectedMonth + 1}-0$selectedDay"
                            } else {
                                findViewById<TextView>(R.id.end_text).text = "$selectedYear-${selectedMonth + 1}-$selectedDay"
                            }
                        }
                        endDate = findViewById<TextView>(R.id.end_text).text.toString()
                        if (startDate.isNotEmpty() && endDate.isNotEmpty()) {
                            // 判断startDate <= endDate
                            if (TimeUtils.string2Millis(startDate, "yyyy-MM-dd") <= TimeUtils.string2Millis(endDate, "yyyy-MM-dd")) {
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                                findViewById<LinearLayout>(R.id.time_filter_layout).visibility = View.GONE
                            } else {
                                ToastyUtil.showWarning("结束时间应大于开始时间")
                            }
                        }
                    }
                }, year, month, day)
            dialog.show()
        }

        // Tapping the overlay outside the header closes the panel only when both dates are set, so
        // a first visit cannot close it without a range.
        findViewById<LinearLayout>(R.id.time_filter_layout).setOnClickListener {
            if (startDate.isNotEmpty() && endDate.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.time_filter_layout).visibility = View.GONE
            }
        }

        // With no range from the launch, the panel opens for the user to choose; with both dates
        // passed in, the list loads at once.
        if (startDate.isEmpty() || endDate.isEmpty()) {
            findViewById<LinearLayout>(R.id.time_filter_layout).visibility = View.VISIBLE
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }

    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_honor_time_filter
    }

    /**
     * Any result other than RESULT_OK, or any other request code, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the 1024 launches (detail, send) lead to a reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 1024) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    /**
     * Puts the calendar icon text on the title's right button; tapping it shows the filter panel
     * again without clearing the chosen dates.
     */
    private fun initTitleRight() {
        findViewById<NewTitleView>(R.id.honor_title).setRightButtonText(getResourceString(R.string.icon_calendar))
        findViewById<NewTitleView>(R.id.honor_title).setRightButtonOnClickListener(View.OnClickListener {
            findViewById<LinearLayout>(R.id.time_filter_layout).visibility = View.VISIBLE
        })
    }

    override fun needRecharge() {

    }

    /**
     * Presenter errors are shown as an error toast carrying the given message.
     */
    override fun showError(msg: String?) {
        ToastyUtil.showError(msg)
    }

    /**
     * Goes through autoRefresh, so the presenter asking for loading also starts a new onRefresh.
     */
    override fun showSwipeLoading() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun hideSwipeLoading() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    /**
     * Ends the refresh and switches the empty view to its error state. The retry text is set only
     * while a network is connected; offline, the error state's own text is left.
     */
    override fun getDataError() {
        hideSwipeLoading()
        findViewById<ListEmptyView>(R.id.emptyView).setEmptyView(ListEmptyView.Status.ERROR)
        if (NetWorkUtil.isNetworkConnected(this)) {
            findViewById<ListEmptyView>(R.id.emptyView).setErrorText("未知错误，请重试！")
        }
    }

    /**
     * Ends the load-more and marks the layout as having no more data.
     */
    override fun setNoMoreData() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
    }

    /**
     * Clears the list and shows the empty state, so rows from an earlier range do not stay after a
     * filter that matches nothing.
     */
    override fun setNoData() {
        hideSwipeLoading()
        findViewById<ListEmptyView>(R.id.emptyView).setEmptyView(ListEmptyView.Status.EMPTY)
        topicV2s.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * Replaces the whole list. The empty view is hidden only for non-empty data, and empty data
     * leaves it in its current state.
     */
    override fun setTopicInfo(data: List<TopicV2>) {
        if (data.isNotEmpty()) {
            findViewById<ListEmptyView>(R.id.emptyView).setEmptyView(ListEmptyView.Status.GONE)
        }
        topicV2s.clear()
        topicV2s.addAll(data)
        adapter.notifyDataSetChanged()
    }

    /**
     * Appends a page and notifies only the new range: with 10 rows and 5 new ones, positions 10 to
     * 14 are inserted.
     */
    override fun addTopicInfo(data: List<TopicV2>) {
        val pre = topicV2s.size
        topicV2s.addAll(data)
        adapter.notifyItemRangeInserted(pre, data.size)
    }

    /**
     * Ends the load-more spinner without marking the end of the data.
     */
    override fun stopLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    /**
     * After removing, the rest are rebound so their captured positions move down. Example:
     * removing index 3 of 8 rebinds from 3 for the 7 rows left. If the list is now empty, the
     * empty state is shown.
     */
    override fun deleteSuccess(position: Int) {
        topicV2s.removeAt(position)
        adapter.notifyItemRemoved(position)
        adapter.notifyItemRangeChanged(position, topicV2s.size)
        if (topicV2s.isEmpty()) {
            findViewById<ListEmptyView>(R.id.emptyView).setEmptyView(ListEmptyView.Status.EMPTY)
        }
    }

    /**
     * Works from the liked flag as it was before the request and flips it last. A liked item turns
     * gray and drops one (12 to 11); an unliked one turns red and gains one.
     */
    override fun praiseTopicSuccess(item: TopicV2, holder: BaseRecyclerHolder) {
        if (item.isIPraised) {
            holder.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.gray_light))
                .setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.gray_light))
            item.praiseCount = item.praiseCount - 1
            holder.setText(R.id.circle_item_like_num, item.praiseCount.toString())
            holder.setTextColor(R.id.honor_item_like, ResourceHelper.getColor(R.color.honor_gray))
        } else {
            holder.setTextColor(R.id.circle_item_like_icon, ResourceHelper.getColor(R.color.red))
                .setTextColor(R.id.circle_item_like_num, ResourceHelper.getColor(R.color.red))
            item.praiseCount = item.praiseCount + 1
            holder.setText(R.id.circle_item_like_num, item.praiseCount.toString())
            holder.setTextColor(R.id.honor_item_like, ResourceHelper.getColor(R.color.red))
        }
        item.isIPraised = !item.isIPraised
    }

    override fun showSignInData(data: SigninInfo?) {

    }

    /**
     * Refresh passes true and load-more false; both read startDate, endDate and groupId when
     * called, so they use whatever range is set at that moment.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.loadTopicListWithTime(true, groupId, 0, 0, 1, 1, startDate, endDate)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.loadTopicListWithTime(false, groupId, 0, 0, 1, 1, startDate, endDate)
    }

    /**
     * Any delete event, from here or elsewhere, reloads the list on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CircleDeleteEvent?) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    /**
     * onStart can run many times, so the check keeps the activity from registering twice; it is
     * unregistered only in onDestroy.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Unsubscribes the presenter and EventBus before the base teardown.
     */
    override fun onDestroy() {
        presenter.unSubscribe()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The menu holds one entry, so position 0 is delete and leads to a confirmation dialog.
     */
    private fun showOthers(topicId: Long, pos: Int) {
        val longPressSelects: MutableList<String> = ArrayList()
        longPressSelects.add("删除")
        showDialog(
            SelectDialog.SelectDialogListener { _, _, position, _ ->
                if (position == 0) {
                    showDeleteDialog(topicId, pos)
                }
            },
            longPressSelects
        )
    }

    /**
     * The dialog is built every time but shown only when canUpdateUI returns true.
     */
    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>) {
        val dialog = SelectDialog(this@HonorTimeFilterActivity, R.style.transparentFrameWindowStyle, listener, names)
        if (canUpdateUI()) {
            dialog.show()
        }
    }

    /**
     * Confirming asks the presenter to delete by id, passing the list position along with it;
     * cancel does nothing more than close.
     */
    private fun showDeleteDialog(topicId: Long, position: Int) {
        AlertDialog(this)
            .builder()
            .setTitle("警告")
            .setMsg("确定删除这条班圈内容吗？")
            .setPositiveButton("确认删除", View.OnClickListener { presenter.deleteTopic(topicId, position) })
            .setNegativeButton("取消", View.OnClickListener { })
            .show()
    }

    /**
     * Posts the comment with no attachments. On success the input is cleared and the keyboard
     * hidden, but the row's comment count is left unchanged and no reload runs. On failure the
     * input is kept.
     */
    private fun postComment(topicId: Long, content: String, view: TextView) {
        AppService.getInstance().commentTopicAsync(topicId, 0, content, emptyList(), object : IAsyncCallback<ApiResult?> {
            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                ToastyUtil.showError("评论失败: " + error?.error?.message)
            }

            override fun onComplete(result: ApiResult?) {
                ToastyUtil.showSuccess("评论成功")
                view.text = ""
                KeyboardUtils.hideSoftInput(this@HonorTimeFilterActivity)
            }
        })
    }

    /**
     * Builds a dialog with its own start and end labels, filled from the current fields. Its
     * pickers parse and zero-pad like the panel's and write startDate and endDate directly, with
     * no range check. OK refreshes only when both labels have text.
     */
    private fun showDateDialog(){
        val view = LayoutInflater.from(this).inflate(R.layout.view_date_picker_dialog, null)
        val startText: TextView = view.findViewById(com.hkyc.shouxinteacher.ischool.R.id.start_text)
        val endText: TextView = view.findViewById(com.hkyc.shouxinteacher.ischool.R.id.end_text)
        val cancelButton: Button = view.findViewById(com.hkyc.shouxinteacher.ischool.R.id.cancel_button)
        val okButton: Button = view.findViewById(R.id.ok_button)
        startText.text = startDate
        endText.text = endDate
        val dialog = Dialog(this, R.style.AlertDialogStyle)
        dialog.setContentView(view)
        val calendar = Calendar.getInstance()
        calendar.time = Date(System.currentTimeMillis())
        startText.setOnClickListener {
            val year: Int
            val month: Int
            val day: Int
            // An empty label opens the picker on today, which comes from the calendar set when the
            // dialog was built.
            if (startText.text.isEmpty()) {
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH)
                day = calendar.get(Calendar.DAY_OF_MONTH)
            } else {
                val startDate = startText.text
                val spliteDates = startDate.split("-")
                year = spliteDates[0].toInt()
                month = spliteDates[1].toInt() - 1 //月份时从0开始的
                day = spliteDates[2].toInt()
            }
            val dialog = DatePickerDialog(this@HonorTimeFilterActivity,
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker?, selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
                        if (selectedMonth < 9) {
                            if (selectedDay < 10) {
                                startText.text = "$selectedYear-0${selectedMonth + 1}-0$selectedDay"
                            } else {
                                startText.text = "$selectedYear-0${selectedMonth + 1}-$selectedDay"
                            }
                        } else {
                            if (selectedDay < 10) {
                                startText.text = "$selectedYear-${selectedMonth + 1}-0$selectedDay"
                            } else {
                                startText.text = "$selectedYear-${selectedMonth + 1}-$selectedDay"
                            }
                        }
                        // Updates the field right away, so a later refresh uses this date even if
                        // the dialog is cancelled.
                        startDate = startText.text.toString()
                    }
                }, year, month, day)
            dialog.show()
        }
        endText.setOnClickListener {
            val year: Int
            val month: Int
            val day: Int
            if (endText.text.isEmpty()) {
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH)
                day = calendar.get(Calendar.DAY_OF_MONTH)
            } else {
                val startDate = endText.text
                val spliteDates = startDate.split("-")
                year = spliteDates[0].toInt()
                month = spliteDates[1].toInt() - 1 //月份时从0开始的
                day = spliteDates[2].toInt()
            }
            val dialog = DatePickerDialog(this@HonorTimeFilterActivity,
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker?, selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
                        if (selectedMonth < 9) {
                            if (selectedDay < 10) {
                                endText.text = "$selectedYear-0${selectedMonth + 1}-0$selectedDay"
                            } else {
                                endText.text = "$selectedYear-0${selectedMonth + 1}-$selectedDay"
                            }
                        } else {
                            if (selectedDay < 10) {
                                endText.text = "$selectedYear-${selectedMonth + 1}-0$selectedDay"
                            } else {
                                endText.text = "$selectedYear-${selectedMonth + 1}-$selectedDay"
                            }
                        }
                        // Same as the start picker: endDate changes as soon as a date is chosen.
                        endDate = endText.text.toString()
                    }
                }, year, month, day)
            dialog.show()
        }
        cancelButton.setOnClickListener { dialog.dismiss() }
        okButton.setOnClickListener {
            // Only checks that both labels have text, not their order, before refreshing and
            // closing.
            if (startText.text.isNotEmpty() && endText.text.isNotEmpty()){
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                dialog.dismiss()
            }
            else{
                ToastyUtil.showWarning("请选择日期")
            }
        }
        dialog.show()
    }

}
