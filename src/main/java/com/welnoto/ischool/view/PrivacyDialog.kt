/*
 * Privacy consent dialog that cannot be cancelled by the back key or outside taps. It builds a UBB
 * string linking the statement and agreement web pages and renders it as rich text. Disagree
 * dismisses the dialog and exits the program. Agree saves the app config and, when there is a
 * current user, stores the network privacy version as both the user's device version and the app
 * config version.
 */
package com.welnoto.ischool.view

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.config.AppConfig
import com.welnoto.ischool.config.UserConfig
import com.welnoto.ischool.ubb.Ubb
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.Tools
import com.welnoto.ischool.util.richtext.RichTextMovementMethod
import org.jetbrains.anko.matchParent

/**
 * 隐私同意框
 */

class PrivacyDialog(val activity: ActivityBase) : Dialog(activity, R.style.transparentFrameWindowStyle) {

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_privacy_dialog)

        // 标题
        findViewById<TextView>(R.id.privacy_title).text = ResourceHelper.getString(R.string.privacy_title, false)

        // The text is the prefix, the statement link, a comma, the agreement link and the suffix,
        // with each link wrapped as [uri=url]label[/uri] for Ubb.fromUbb to render.
        val title = StringBuilder(ResourceHelper.getString(R.string.privacy_content_prefix, false))
            .append("[uri=${Tools.getWebViewUrl("/deploy/html/statement")}]${ResourceHelper.getString(R.string.privacy_content_link, true)}[/uri]")
            .append(",")
            .append("[uri=${Tools.getWebViewUrl("/deploy/html/agreement")}]${ResourceHelper.getString(R.string.user_content_link, false)}[/uri]")
            .append(ResourceHelper.getString(R.string.privacy_content_suffix, false))
            .toString()

        // 内容
        findViewById<TextView>(R.id.privacy_content).apply {
            // The rich-text movement method is set so that taps on the rendered links are handled.
            movementMethod = RichTextMovementMethod.getInstance()
            text = Ubb.fromUbb(title, true, Int.MAX_VALUE, R.color.main_color)
        }

        // 拒绝
        findViewById<Button>(R.id.disagree).setOnClickListener {
            dismiss()
            activity.exitProgram(true)
        }

        // 同意
        findViewById<Button>(R.id.agree).setOnClickListener {
            // The app config is saved even when there is no current user. The version copy below
            // runs only when getCurrentUserInstance returns a user.
            AppConfig.getInstance().save()
            UserConfig.getCurrentUserInstance()?.let {
                // Accepting marks the version reported by the network as the one this device
                // agreed to, and the same value is then written to AppConfig.privacyVersion.
                it.devicePrivacyVersion = it.networkPrivacyVersion
                it.save()

                AppConfig.getInstance().let { appConfig ->
                    appConfig.privacyVersion = it.devicePrivacyVersion
                    appConfig.save()
                }
            }
            dismiss()
        }

        // Applied after setContentView so the dialog window fills the screen; a null window leaves
        // the default size.
        window?.let {
            it.attributes.width = matchParent
            it.attributes.height = matchParent
            onWindowAttributesChanged(it.attributes)
        }
    }
}
