/*
 * Hosts the main screen, where a RadioGroup of four tab buttons switches between the home, app,
 * resource and me fragments in one container, and a title bar shows the selected class and opens a
 * class picker. During init the activity starts the push connection, registers one device push
 * token, loads class info through the presenter, registers a logout receiver and decides whether
 * to show the privacy and whitelist dialogs. The presenter reports back through setGroups,
 * updateGroup, noGroup and showError. updateGroup and noGroup change groupId, which
 * getCurrentGroupId exposes through the HostController interface given to three of the fragments.
 * The presenter is subscribed in beforeInit and unsubscribed in onDestroy.
 */
package com.welnoto.ischool.mvp.module.solsano_home

import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.heytap.msp.push.HeytapPushManager
import com.vivo.push.PushClient
import com.welnoto.ischool.App
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.activity.ChatPermissionActivity
import com.welnoto.ischool.base.BaseListAdapter
import com.welnoto.ischool.base.BaseListViewHolder
import com.welnoto.ischool.config.AppConfig
import com.welnoto.ischool.config.RuntimeConfig
import com.welnoto.ischool.config.UserConfig
import com.welnoto.ischool.im.NettyPushService
import com.welnoto.ischool.model.Group
import com.welnoto.ischool.mvp.module.solsano_home.app.AppFragment
import com.welnoto.ischool.mvp.module.solsano_home.home.HomeFragment
import com.welnoto.ischool.mvp.module.solsano_home.me.MeFragment
import com.welnoto.ischool.mvp.module.solsano_home.resource.ResourceFragment
import com.welnoto.ischool.mvp.module.home.LogoutReceiver
import com.welnoto.ischool.receiver.HWMessageService
import com.welnoto.ischool.receiver.MIPushReceiver
import com.welnoto.ischool.receiver.OppoCompatiblePushService
import com.welnoto.ischool.receiver.VivoPushReceiver
import com.welnoto.ischool.scheme.SchemeParserManager
import com.welnoto.ischool.util.AndroidWorkaround
import com.welnoto.ischool.util.BroadcastUtil
import com.welnoto.ischool.util.OSUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ScreenUtil
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.IconRadioButton
import com.welnoto.ischool.view.IconTextView
import com.welnoto.ischool.view.ListDialog
import com.welnoto.ischool.view.PrivacyDialog

import org.jetbrains.anko.alert

import java.util.ArrayList
import java.util.LinkedHashMap

class SolsaNoHomeActivity : ActivityBase(),
        HostController,
        RadioGroup.OnCheckedChangeListener,
        SolsaNoHomeContract.View {

    /**
     * Index of the selected tab, from 0 to 3. It indexes fragments, tabButtons, tabIcons,
     * tabSolidIcons and tabTitles, which all list the tabs in the same order.
     */
    private var currentIndex = 0
    /**
     * Id of the class now shown, set by updateGroup and reset to 0 by noGroup; getCurrentGroupId
     * returns it.
     */
    private var groupId = 0L
    private val presenter by lazy { SolsaNoHomePresenter(this) }
    private val homeFragment = HomeFragment()
    private val appFragment = AppFragment()
    private val resourceFragment = ResourceFragment()
    private val meFragment = MeFragment()
    /**
     * The order must match the indices set in onCheckedChanged: 0 home, 1 app, 2 resource, 3 me.
     */
    private val fragments = listOf(
            homeFragment,
            appFragment,
            resourceFragment,
            meFragment
    )
    /**
     * Tab whose fragment is visible now. onCheckedChanged hides fragments[previousIndex] before
     * showing the new one, then copies currentIndex here.
     */
    private var previousIndex = currentIndex
    /**
     * Lazy so that findViewById runs after the content view exists; updateTabBtn in init is its
     * first use.
     */
    private val tabButtons by lazy {
        listOf<IconRadioButton>(
                findViewById(R.id.tab_btn_main),
                findViewById(R.id.tab_btn_app),
                findViewById(R.id.tab_btn_resource),
                findViewById(R.id.tab_btn_me)
        )
    }
    private val tabIcons = listOf(
            R.string.icon_edu_home,
            R.string.icon_edu_app,
            R.string.icon_edu_resource,
            R.string.icon_edu_me
    )
    /**
     * Filled icons for the selected tab in updateTabBtn; the other tabs use the outline icons from
     * tabIcons.
     */
    private val tabSolidIcons = listOf(
            R.string.icon_edu_home_solid,
            R.string.icon_edu_app_solid,
            R.string.icon_edu_resource_solid,
            R.string.icon_edu_me_solid
    )
    private val tabTitles = listOf(
            R.string.edu_home,
            R.string.edu_app,
            R.string.edu_resource,
            R.string.edu_me
    )
    /**
     * Filled by setGroups and read by switchClass, whose dialog adapter is built over this same
     * list.
     */
    private val groups = ArrayList<Group>()
    /**
     * Registered in registerLogoutReceiver and unregistered in onDestroy.
     */
    private val logoutReceiver by lazy { LogoutReceiver() }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_solsano_home
    }
    override fun translucentStatusBar(): Boolean {
        return true
    }

    override fun beforeInit() {
        super.beforeInit()
        presenter.subscribe()
    }

    override fun onDestroy() {
        presenter.unSubscribe()

        BroadcastUtil.unregisterReceiver(logoutReceiver)
        super.onDestroy()
    }

    /**
     * 初始化
     */
    override fun init(savedInstanceState: Bundle?) {
        // The status bar is translucent, so on Lollipop and later the statusbar placeholder is
        // sized to the real status bar height to keep content below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val layout = findViewById<LinearLayout>(R.id.statusbar)
            layout.layoutParams.height = ScreenUtil.getStatusBarHeight(this)
        }
        val context = this
        NettyPushService.start(context)

        // Sets the shared runtime flag to true; this activity never sets it back to false.
        if(!RuntimeConfig.getInstance().mainInited){
            RuntimeConfig.getInstance().mainInited=true
        }

        if (AndroidWorkaround.checkDeviceHasNavigationBar(context)) {
            AndroidWorkaround.assistActivity(findViewById(android.R.id.content))
        }
        //1。注册消息推送服务
        if (OSUtil.isEmUi()) { //华为
            // Exactly one token registration runs: HWMessageService when OSUtil.isEmUi is true,
            // else VivoPushReceiver when OSUtil.isVivo is true, else OppoCompatiblePushService
            // when HeytapPushManager supports push, and otherwise MIPushReceiver.
            HWMessageService.setToken()
        } else {
            when {
                OSUtil.isVivo() -> { //VIVO
                    val client = PushClient.getInstance(App.getAppContext())
                    // The token is set only inside the turnOnPush callback, so this registration
                    // waits for the client to answer.
                    client.turnOnPush {
                        VivoPushReceiver.setToken()
                    }
                }
                HeytapPushManager.isSupportPush() -> { //OPPO
                    OppoCompatiblePushService.setToken()
                }
                else -> { //小米
                    MIPushReceiver.setToken()
                }
            }
        }
        //2。获取用户所拥有的班级信息
        setGroupInfo()
        //3。注册登出的广播接收器,接收到广播后关闭当前页面
        registerLogoutReceiver()
        //4。初始化底部按钮的显示
        updateTabBtn()
        // Only these three fragments get this activity as their HostController; meFragment is not
        // given one.
        homeFragment.hostController = this
        appFragment.hostController = this
        resourceFragment.hostController = this
        // Fragments restored by the framework would otherwise sit beside the new instances created
        // in this class.
        val initTransaction = supportFragmentManager.beginTransaction()
        // Fragments restored from saved state are removed so only the instances held here are used.
        supportFragmentManager.fragments.forEach { initTransaction.remove(it) }
        // Only homeFragment is added now, which matches currentIndex 0; onCheckedChanged adds each
        // other fragment the first time its tab is chosen.
        initTransaction
                .add(R.id.main_content, homeFragment as Fragment)
                .commit()
        val tabController = findViewById<RadioGroup>(R.id.tab_controller)
        tabController.setOnCheckedChangeListener(this)
        val titleTapArea = findViewById<LinearLayout>(R.id.title_tap_area)
        titleTapArea.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                switchClass()
            }
        })
        val subscription = findViewById<TextView>(R.id.subscription)
        subscription.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                launchSubscription()
            }
        })
        // 是否展示隐私协议
        val devicePrivacyVersion = UserConfig.getCurrentUserInstance()?.devicePrivacyVersion
        val networkPrivacyVersion = UserConfig.getCurrentUserInstance()?.networkPrivacyVersion
        val privacyVersion = AppConfig.getInstance().privacyVersion
        // If privacyDisplay is off and no local privacy version is stored, the network version is
        // copied into the user's device and network fields and into AppConfig, with no dialog. If
        // a version is stored, the dialog shows only when the user's device and network versions
        // differ. If privacyDisplay is on, the dialog always shows.
        if(!AppConfig.getInstance().privacyDisplay){
            // 本地尚无隐私协议版本号时, 同步一次隐私协议版本号
            if (privacyVersion.isEmpty()) {
                val currentUser = UserConfig.getCurrentUserInstance()
                if (currentUser != null) {
                    currentUser.devicePrivacyVersion = networkPrivacyVersion
                    currentUser.networkPrivacyVersion = networkPrivacyVersion
                    currentUser.save()
                    val appConfig = AppConfig.getInstance()
                    appConfig.privacyVersion = networkPrivacyVersion
                    appConfig.save()
                }
            }
            // 判断网络版本号是否与本地版本号一致
            else if(devicePrivacyVersion != networkPrivacyVersion){
                PrivacyDialog(this).show()
            }
        }
        else{
            PrivacyDialog(this).show()
        }

        // Runs after the privacy check, so both dialogs can open on the same launch.
        showWhiteListTip()
    }


    /**
     * 显示白名单设置的提示，显示一次后不再显示
     */
    private fun showWhiteListTip() {
        if (AppConfig.getInstance().showWhiteListTip) {
            alert {
                isCancelable = true
                title = getString(R.string.home_dialog_show_title)
                message = getString(R.string.home_dialog_show_message)
                negativeButton(getString(R.string.setting_dialog_cancel)) {
                    ToastyUtil.showNormalLong(getString(R.string.home_dialog_cancel_tip))
                }
                positiveButton(getString(R.string.setting_dialog_confirm)) {
                    startActivity(Intent(this@SolsaNoHomeActivity, ChatPermissionActivity::class.java))
                }
            }.show()
            // The flag is cleared and saved as soon as the dialog shows, whichever button is
            // pressed, so the tip appears only once across launches.
            AppConfig.getInstance().showWhiteListTip = false
            AppConfig.getInstance().save()
        }
    }

    /**
     * 底部按钮的点击事件
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Home and app show both the status bar and the title; resource hides both; me keeps the
        // status bar but hides the title.
        when (checkedId) {
            R.id.tab_btn_main -> {
                currentIndex = 0
                val statusbar = findViewById<LinearLayout>(R.id.statusbar)
                statusbar.visibility = View.VISIBLE
                val titleView = findViewById<RelativeLayout>(R.id.title_view)
                titleView.setVisibility(View.VISIBLE);
            }
            R.id.tab_btn_app -> {
                currentIndex = 1
                val statusbar = findViewById<LinearLayout>(R.id.statusbar)
                statusbar.visibility = View.VISIBLE
                val titleView = findViewById<RelativeLayout>(R.id.title_view)
                titleView.setVisibility(View.VISIBLE);
            }
            R.id.tab_btn_resource -> {
                currentIndex = 2
                val statusbar = findViewById<LinearLayout>(R.id.statusbar)
                statusbar.visibility = View.GONE
                val titleView = findViewById<RelativeLayout>(R.id.title_view)
                titleView.setVisibility(View.GONE);
            }
            R.id.tab_btn_me -> {
                currentIndex = 3
                val statusbar = findViewById<LinearLayout>(R.id.statusbar)
                statusbar.visibility = View.VISIBLE
                val titleView = findViewById<RelativeLayout>(R.id.title_view)
                titleView.setVisibility(View.GONE);
            }
            else -> {
                // An unknown id falls back to tab 0 without changing the status bar or title
                // visibility.
                currentIndex = 0
            }
        }
        // Choosing the tab that is already shown does no transaction. Example: the first move from
        // home (0) to resource (2) hides homeFragment, adds and shows resourceFragment, commits,
        // then redraws the buttons.
        if (currentIndex != previousIndex) {
            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            transaction.hide(fragments[previousIndex])
            // Each fragment is added once; after that it is only hidden and shown, so it is never
            // recreated by switching tabs.
            if (!fragments[currentIndex].isAdded) {
                transaction.add(R.id.main_content, fragments[currentIndex])
            }
            transaction.show(fragments[currentIndex])
                    .commit()
            updateTabBtn()
        }
        previousIndex = currentIndex
    }

    /**
     * 根据当前位置更新按钮标题和图标
     */
    private fun updateTabBtn() {
        for ((index, item) in tabButtons.withIndex()) {
            // Example: with currentIndex 1, button 1 gets tabSolidIcons[1] and buttons 0, 2 and 3
            // get their tabIcons entries.
            val currentIcon = if (index == currentIndex) tabSolidIcons[index] else tabIcons[index]
            val text = SpannableString("${ResourceHelper.getString(currentIcon)}\n${ResourceHelper.getString(tabTitles[index])}")
            // Only the first character, the start of the icon text, is set to 21 dp; the title
            // after the newline keeps the button's own text size.
            text.setSpan(AbsoluteSizeSpan(21, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            item.text = text
        }
    }

    override fun onBackPressed() {
        // The default back handling is never called, so pressing back does not simply finish this
        // activity.
        exitProgram()
    }

    /**
     * 接收fragment中的onActivityResult, 进行页面分发
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with codes 50, 60 or 70 go to meFragment and code 0 goes to homeFragment; any
        // other code gets only the super call.
        when (requestCode) {
            50,
            60,
            70
            -> {
                meFragment.onActivityResult(requestCode, resultCode, data)
            }
            0 -> {
                homeFragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun switchClass() {
        // With no classes loaded, a warning toast shows and no dialog opens.
        if (groups.isEmpty()) {
            ToastyUtil.showWarning("您未加入任何班级，请先加入班级或创建班级！")
            return
        }
        val context = this
        val dialog = ListDialog(context)
        // The dialog takes 80% of the screen width; a 1080 px screen gives 864 px.
        val width = (ScreenUtil.getScreenWidth(context) * 0.8).toInt()
        val window = dialog.window
        // The dialog is set up and shown only when it has a window.
        if (window != null) {
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.setTitle("我的全部班级")
            dialog.setContentListAdapter(object : BaseListAdapter<Group>(context, groups, R.layout.layout_item_school_list) {
                override fun convert(holder: BaseListViewHolder, item: Group, position: Int) {
                    holder.setText(R.id.textView1, item.nickName)
                    holder.setText(R.id.textView2, item.school)
                }
            })
            dialog.setListItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The item comes from the adapter over groups and is passed to
                    // presenter.saveGroup before the dialog closes.
                    val group = parent?.getAdapter()?.getItem(position)
                    presenter.saveGroup(group as Group)
                    dialog.dismiss()
                }
            })
            dialog.show()
        }
    }

    private fun setGroupInfo() {
        // A cached last selection is shown at once through updateGroup, then getGroups(false)
        // loads the list. Without a cache, getGroups() runs with its default argument.
        val lastSelected = RuntimeConfig.getInstance()?.lastSelectedGroup
        if (lastSelected != null) {
            updateGroup(lastSelected)
            presenter.getGroups(false)
        }
        if (lastSelected == null) {
            presenter.getGroups()
        }
    }

    private fun registerLogoutReceiver() {
        logoutReceiver.setLogoutListener(object : LogoutReceiver.LogoutListener {
            override fun logout() {
                finish()
            }
        })
        // A broadcast with this action calls the listener, which finishes the activity.
        BroadcastUtil.registerReceiver(logoutReceiver, IntentFilter("com.welnoto.ischool.mvp.module.home.HomeActivity.LOGOUT_ACTION"))
    }

    override fun setGroups(groups: List<Group>) {
        // The contents are replaced in place, so the list object that switchClass builds adapters
        // over stays the same.
        this.groups.clear()
        this.groups.addAll(groups)
    }

    override fun noGroup() {
        val titleText = findViewById<TextView>(R.id.title_text)
        // noGroup shows a placeholder title, hides the title icon, resets groupId to 0 and
        // refreshes the home and app fragments.
        titleText.text = "无班级"
        val icon = findViewById<IconTextView>(R.id.title_icon)
        icon.visibility = View.GONE
        groupId = 0L
        homeFragment.refresh()
        appFragment.refresh()
    }

    override fun updateGroup(group: Group) {
        val titleText = findViewById<TextView>(R.id.title_text)
        titleText.text = group.nickName
        val icon = findViewById<IconTextView>(R.id.title_icon)
        icon.visibility = View.VISIBLE
        // Set before the refresh calls, so the fragments see the new id if they read it during
        // refresh.
        groupId = group.gid
        homeFragment.refresh()
        appFragment.refresh()
    }

    override fun showError(msg: String) {
        ToastyUtil.showError(msg)
    }

    /**
     * Returns 0 when no class is selected.
     */
    override fun getCurrentGroupId(): Long = groupId

    override fun backHome() {
        // performClick checks the first button, so the RadioGroup calls onCheckedChanged, which
        // switches to tab 0.
        tabButtons[0].performClick()
    }
    private fun launchSubscription(){
        // The page title comes from a string resource, and SchemeParserManager opens the fixed
        // address with these params.
        val params = LinkedHashMap<String, Any>()
        params["title"] = ResourceHelper.getString(R.string.subscription)
        SchemeParserManager.showScheme(this@SolsaNoHomeActivity,"http://portal.example/web/reg?tc=tbkt&ds=0&qx=0&xx=0&bj=0&jobnumber=&zxtcdm=",params)
    }

    companion object
}
