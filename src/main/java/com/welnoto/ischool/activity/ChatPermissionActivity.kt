/*
 * Guides the user through three settings an instant-messaging feature relies on: notification
 * permission, background or auto-start permission, and, on API 23 and later, exemption from
 * battery optimization. init fills the texts, wires the buttons, builds a brand-specific
 * horizontal guide list and then checks the battery exemption, which opens the system request
 * straight away if it is missing. onResume re-reads the notification state every time the user
 * comes back from system settings. The background button picks a brand by the first matching
 * OSUtil check, asks for confirmation, then runs a brand routine that opens a settings package
 * through showActivity, with try/catch chains for fallbacks. Launch failures end as a warning
 * toast or a printed stack trace rather than a crash.
 */
package com.welnoto.ischool.activity

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.welnoto.ischool.R
import com.welnoto.ischool.adapter.ChatSettingGuideItem
import com.welnoto.ischool.base.BaseRecyclerAdapter
import com.welnoto.ischool.base.BaseRecyclerHolder
import com.welnoto.ischool.util.OSUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ToastyUtil

import kotlinx.android.synthetic.main.activity_chat_permission.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.powerManager

/**
 * 即时通讯权限设置
 *
 * 1.通知允许设置
 *
 * 2.后台驻留设置：不同品牌手机都有不同的方式
 *
 * 3.电池优化白名单设置（android 6.0 及以上）
 */
class ChatPermissionActivity : ActivityBase(){

    companion object {
        /**
         * Request code passed to startActivityForResult in requestIgnoreBatteryOptimizations and
         * matched again in onActivityResult.
         */
        private const val REQUEST_BATTERY = 1000
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_chat_permission
    }

    override fun init(savedInstanceState: Bundle?) {
        //初始化标题+提示
        titleBar.setTitle(R.string.chat_permission_title)
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back))
        titleBar.setLeftButtonOnClickListener { finish(); }

        // The app's own label is formatted into both tips, so the text names the app as it is
        // installed.
        chat_tip.text = getString(R.string.chat_permission_describe, getString(applicationInfo.labelRes))
        white_list_tip.text = getString(R.string.battery_white_list_describe, getString(applicationInfo.labelRes))

        // Views and listeners are set up before checkPermission, because that call may launch the
        // system battery request at once and take the activity out of the foreground.
        initListener()

        initSpecialSetting()

        checkPermission()
    }

    /**
     * 处理请求电池优化忽略的结果
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the battery request swaps the buttons to the finished state; a
        // cancel leaves the set button visible so the user can try again.
        if (resultCode == RESULT_OK && requestCode == REQUEST_BATTERY) {
            btn_battery_white_set.visibility = View.GONE
            btn_battery_white_finish.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Notification permission is changed in system settings outside this screen, so it is
        // re-checked on each resume, including the return from goNotifySetting.
        updateNotify()
    }

    /**
     * 初始化事件
     */
    private fun initListener() {
        // 电池优化白名单设置
        btn_battery_white_set.setOnClickListener {
            // Below API 23 there is no battery-optimization exemption to request, so the button
            // only shows the failure warning.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestIgnoreBatteryOptimizations()
            } else {
                ToastyUtil.showWarning(getString(R.string.setting_fail))
            }
        }

        // 后台权限设置
        btn_background_set.setOnClickListener{
            goSetting()
        }

        // 消息通知设置
        btn_notify_set.setOnClickListener {
            goNotifySetting()
        }
    }

    /**
     * 初始化特定系统设置信息源
     */
    private fun initSpecialSetting() {

        // 华为
        if (OSUtil.isEmUi()) {
            // Each branch picks guide images and texts for one brand; only two branches show the
            // special_setting card with its extra button, and the rest hide it.
            special_setting.visibility = View.GONE
            var guids = listOf(
                ChatSettingGuideItem(R.mipmap.huawei_1, getString(R.string.setting_huawei_1)),
                ChatSettingGuideItem(R.mipmap.huawei_2, getString(R.string.setting_huawei_2, getString(applicationInfo.labelRes))),
                ChatSettingGuideItem(R.mipmap.huawei_3, getString(R.string.setting_huawei_3))
            )
            initGuideView(guids)
        }
        // 小米
        else if (OSUtil.isMiUi()) {
            special_setting.visibility = View.VISIBLE
            special_setting_title.text = getString(R.string.miui_background_title)
            special_setting_describe.text = getString(R.string.miui_background_describe)
            // 特定设置按钮事件
            btn_special_set.setOnClickListener {
                // A custom intent action is tried first; if no activity handles it, startActivity
                // throws, and the app details page is opened instead through goSpecialSetting,
                // which toasts if that also fails.
                try {
                    var intent = Intent()
                    intent.setAction("miui.intent.action.OP_AUTO_START")
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    startActivity(intent)
                } catch (e: Exception) {
                    goSpecialSetting(::goNormalSetting)
                }
            }

            val guids = listOf(
                ChatSettingGuideItem(R.mipmap.miui_1, getString(R.string.setting_miui_1)),
                ChatSettingGuideItem(R.mipmap.miui_2, getString(R.string.setting_miui_2)),
                ChatSettingGuideItem(R.mipmap.miui_3, getString(R.string.setting_miui_3)),
                ChatSettingGuideItem(R.mipmap.miui_4, getString(R.string.setting_miui_4, getString(applicationInfo.labelRes)))
            )
            initGuideView(guids)
        }
        // OPPO
        else if (OSUtil.isOppo()) {
            special_setting.visibility = View.GONE

            val guids = listOf(
                ChatSettingGuideItem(R.mipmap.oppo_1, getString(R.string.setting_oppo_1)),
                ChatSettingGuideItem(R.mipmap.oppo_2, getString(R.string.setting_oppo_2)),
                ChatSettingGuideItem(R.mipmap.oppo_3, getString(R.string.setting_oppo_3, getString(applicationInfo.labelRes)))
            )
            initGuideView(guids)
        }
        //vivo
        else if (OSUtil.isVivo()) {
            special_setting.visibility = View.VISIBLE
            special_setting_title.text = getString(R.string.vivo_background_title)
            special_setting_describe.text = getString(R.string.vivo_background_describe, getString(applicationInfo.labelRes))
            btn_special_set.setOnClickListener {
                // goSpecialSetting turns a failed launch of goVIVOSetting into a warning toast.
                goSpecialSetting(::goVIVOSetting)
            }
            val guids = listOf(
                ChatSettingGuideItem(R.mipmap.vivo_1, getString(R.string.setting_vivo_1)),
                ChatSettingGuideItem(R.mipmap.vivo_2, getString(R.string.setting_vivo_2)),
                ChatSettingGuideItem(R.mipmap.vivo_3, getString(R.string.setting_vivo_3)),
                ChatSettingGuideItem(R.mipmap.vivo_4, getString(R.string.setting_vivo_4, getString(applicationInfo.labelRes)))
            )
            initGuideView(guids)
        }
        // 魅族
        else if (OSUtil.isMeizu()) {
            special_setting.visibility = View.GONE

            val guids = listOf(
                ChatSettingGuideItem(R.mipmap.meizu_1, getString(R.string.setting_meizu_1)),
                ChatSettingGuideItem(R.mipmap.meizu_2, getString(R.string.setting_meizu_2)),
                ChatSettingGuideItem(R.mipmap.meizu_3, getString(R.string.setting_meizu_3, getString(applicationInfo.labelRes))),
                ChatSettingGuideItem(R.mipmap.meizu_4, getString(R.string.setting_meizu_4))
            )
            initGuideView(guids)
        }
        //三星
        else if (OSUtil.isSamsung()) {
            special_setting.visibility = View.GONE

            val guids = listOf(
                ChatSettingGuideItem(R.mipmap.samsung_1, getString(R.string.setting_samsung_1)),
                ChatSettingGuideItem(R.mipmap.samsung_2, getString(R.string.setting_samsung_2, getString(applicationInfo.labelRes)))
            )
            initGuideView(guids)
        }
        //默认
        else {
            special_setting.visibility = View.GONE

            val guids = listOf(
                ChatSettingGuideItem(R.mipmap.normal_1, getString(R.string.setting_normal_1)),
                ChatSettingGuideItem(R.mipmap.normal_2, getString(R.string.setting_normal_2))
            )
            initGuideView(guids)
        }
    }

    private fun initGuideView(items: List<ChatSettingGuideItem>) {
        // A horizontal layout lets the guide steps scroll sideways in the order the list gives
        // them.
        recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_view.adapter = object : BaseRecyclerAdapter<ChatSettingGuideItem>(this, items, R.layout.item_whitelist_guide){
            override fun convert(holder: BaseRecyclerHolder?, item: ChatSettingGuideItem?, position: Int, isScrolling: Boolean) {
                // A null holder or item leaves the row unbound.
                if(holder != null && item != null){
                    holder.setText(com.hkyc.shouxinteacher.ischool.R.id.textView, item.title)
                    holder.setImageResource(R.id.imageView, ResourceHelper.getMipmapId(item.imgResId))
                }
            }
        }
    }

    /**
     * 检测所有的需要权限设置是否完成
     */
    private fun checkPermission() {
        // On API levels below 23 nothing is checked, so the battery buttons keep the state the
        // layout gives them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android6.0 才有
            if (isIgnoringBatteryOptimizations()) {
                btn_battery_white_set.visibility = View.GONE
                btn_battery_white_finish.visibility = View.VISIBLE
            } else {
                // When the app is not exempt, the system request opens as soon as the screen is
                // shown, without a button press; its result comes back through onActivityResult.
                requestIgnoreBatteryOptimizations()
            }
        }
    }

    private fun updateNotify() {
        //检查通知权限
        val isAllow = NotificationManagerCompat.from(this).areNotificationsEnabled()
        // Both buttons are set in either case, so the screen also reverts to the set button if the
        // user has switched notifications off again.
        if (isAllow) {
            btn_notify_set.visibility = View.GONE
            btn_notify_finish.visibility = View.VISIBLE
        } else {
            btn_notify_set.visibility = View.VISIBLE
            btn_notify_finish.visibility = View.GONE
        }

    }

    // =================================== 电池白名单设置 开始 =====================================

    /**
     *  判断 本应用是否在 忽略电池优化列表中
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun isIgnoringBatteryOptimizations(): Boolean {
        var isIgnoring = false
        val powerManager = powerManager
        // Asks PowerManager about this app's own package only.
        powerManager.isIgnoringBatteryOptimizations(packageName).let {
            isIgnoring = it
        }
        return isIgnoring
    }

    // =================================== 电池白名单设置 结束 ======================================


    // =================================== 保活设置 开始 ===============================================

    /**
     * 请求将本应用加入忽略电池优化列表，只适用于6.0以上
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("InlinedApi")
    private fun requestIgnoreBatteryOptimizations() {
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            // The request targets this app through a package URI; if launching fails, the error is
            // only printed and the battery buttons keep their current state.
            intent.data = Uri.parse("package:$packageName")
            startActivityForResult(intent, REQUEST_BATTERY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 拉活界面统一方法：未指定Activity时打开应用的启动界面
     */
    private fun showActivity(packageName: String, activityDir: String = "") {
        // An empty activityDir opens the package's launcher screen; getLaunchIntentForPackage
        // returns null when the package is missing or has no launcher activity, and the resulting
        // startActivity failure is what moves the callers' catch chains on to the next package.
        if(activityDir.isEmpty()){
            startActivity(packageManager.getLaunchIntentForPackage(packageName))
        }else{
            // An explicit component that is not installed or not reachable makes startActivity
            // throw, and that exception propagates to the caller.
            startActivity(Intent().apply {
                component = ComponentName(packageName, activityDir)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }

    // ===================================== 保活设置 结束 =========================================

    // 通用设置
    private fun goSetting() {
        // The first true check wins, so the order of these branches decides the routine on a
        // device where more than one check matches.
        when {
            // 华为
            OSUtil.isEmUi() -> {
                var message = getString(R.string.setting_huawei_dialog_describe)
                showConfirmDialog(message, ::goHuaweiSetting)
            }

            // 小米
            OSUtil.isMiUi() -> {
                // The label is supplied twice because the message takes two format arguments.
                var message = getString(R.string.setting_miui_dialog_describe, getString(applicationInfo.labelRes), getString(applicationInfo.labelRes))
                showConfirmDialog(message, ::goMiuiSetting)
            }

            // OPPO
            OSUtil.isOppo() -> {
                var message = getString(R.string.setting_oppo_dialog_describe, getString(applicationInfo.labelRes), getString(applicationInfo.labelRes))
                showConfirmDialog(message, ::goOPPOSetting)
            }

            //vivo
            OSUtil.isVivo() -> {
                var message = getString(R.string.setting_vivo_dialog_describe, getString(applicationInfo.labelRes), getString(applicationInfo.labelRes))
                showConfirmDialog(message, ::goVIVOSetting)
            }

            // 魅族
            OSUtil.isMeizu() -> {
                var message = getString(R.string.setting_meizu_dialog_describe, getString(applicationInfo.labelRes), getString(applicationInfo.labelRes))
                showConfirmDialog(message, ::goMeizuSetting)
            }

            // 三星
            OSUtil.isSamsung() -> {
                var message = getString(R.string.setting_samsung_dialog_describe, getString(applicationInfo.labelRes), getString(applicationInfo.labelRes))
                showConfirmDialog(message, ::goSamsungSetting)
            }

            // 默认
            else -> {
                var message = getString(R.string.setting_normal_dialog_describe)
                showConfirmDialog(message, ::goNormalSetting)
            }
        }
    }

    /**
     * 跳转到设置的通知Activity界面
     */
    private fun goNotifySetting() {
        val intent = Intent()
        when {
            // API 26 and later use the public app-package extra; API 21 to 25 pass "app_package"
            // and "app_uid" instead; older versions fall back to the app details page, so an API
            // 24 device takes the second branch.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            }
            else -> {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", packageName, null)
            }
        }
        // NEW_TASK starts the settings screen in its own task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * 统一弹出提示框
     */
    private fun showConfirmDialog(content: String, action: () -> Unit) {
        // The dialog can be cancelled; the confirm button dismisses it before running the action,
        // so it does not stay on screen if the action opens another screen or throws.
        alert {
            isCancelable = true
            title = getString(R.string.setting_dialog_title)
            message = content
            negativeButton(R.string.setting_dialog_cancel) {
                it.dismiss()
            }
            positiveButton(R.string.setting_dialog_confirm) {
                it.dismiss()
                try {
                    // Any exception from the brand routine, including the last step of a fallback
                    // chain, shows the generic failure toast.
                    action.invoke()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastyUtil.showWarning(getString(R.string.setting_fail))
                }

            }
        }.show()
    }

    /**
     * 华为
     */
    private fun goHuaweiSetting() {
        try {
            // Two component names are tried in turn; the second is not guarded, so its failure
            // reaches the dialog's catch and shows the toast.
            showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
        } catch (e: Exception) {
            showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity")
        }
    }

    /**
     * 小米
     */
    private fun goMiuiSetting() {
        showActivity("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
    }

    /**
     * OPPO
     */
    private fun goOPPOSetting() {
        try {
            // Four packages' launcher screens are tried in order, each catch moving to the next;
            // only a failure of the last one reaches the dialog's handler.
            showActivity("com.coloros.phonemanager")
        } catch (e: Exception) {
            try {
                showActivity("com.oppo.safe")
            } catch (e: Exception) {
                try {
                    showActivity("com.coloros.oppoguardelf")
                } catch (e: Exception) {
                    showActivity("com.coloros.safecenter")
                }
            }
        }
    }

    /**
     * vivo
     */
    private fun goVIVOSetting() {
        // A single package with no fallback, so a failure goes straight to the caller's handler.
        showActivity("com.iqoo.secure")
    }

    /**
     * 魅族
     */
    private fun goMeizuSetting() {
        // Same single-package pattern as goVIVOSetting.
        showActivity("com.meizu.safe")
    }

    /**
     * 三星
     */
    private fun goSamsungSetting() {
        try {
            // Two packages are tried; the second one's failure propagates to the caller.
            showActivity("com.samsung.android.sm_cn")
        } catch (e: Exception) {
            showActivity("com.samsung.android.sm")
        }
    }

    /**
     * 乐视
     */
    private fun goLetvSetting() {
        // Opens an explicit component with no fallback, following the same pattern as
        // goMiuiSetting.
        showActivity("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")
    }

    /**
     * 糖果（SmartisanOS）
     */
    private fun goSmartisanSetting() {
        // Opens a package's launcher screen with no fallback.
        showActivity("com.smartisanos.security")
    }

    private fun goNormalSetting() {
        // The app details page for this package is the default route in goSetting and the fallback
        // of the custom-action button; it is started without NEW_TASK, so it stacks on this
        // activity's task.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
    }

    private fun goSpecialSetting(action: () -> Unit) {
        // Any exception from the action ends in a warning toast and nothing is rethrown, so
        // callers never see the failure.
        try {
            action.invoke()
        } catch (e: Exception) {
            ToastyUtil.showWarning(getString(R.string.setting_fail))
        }
    }

}
