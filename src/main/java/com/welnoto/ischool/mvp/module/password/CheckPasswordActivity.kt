/*
 * Checks the user's current password before letting them set a new one. Typing toggles the title
 * bar's Next button, Next sends the text to the presenter, and the presenter answers through
 * showError or success. success opens SetPasswordActivity for a result; on return the new password
 * is written to the current user and the saved login config, and the screen closes either way.
 */
package com.welnoto.ischool.mvp.module.password

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.config.AppConfig
import com.welnoto.ischool.extension.showSKB
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_check_password.*
import org.jetbrains.anko.startActivity

class CheckPasswordActivity : ActivityBase(), CheckPasswordContract.CheckPasswordView {

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_check_password
    }

    private val presenter by lazy {
        CheckPasswordPresenterImpl(this)
    }

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setLeftButtonAsFinish(this)
        titleBar.setRightButtonText(getString(R.string.next))
        titleBar.setRightButtonOnClickListener {
            presenter.checkPWD(new_pwd_edit.text.toString())
        }
        // Next starts hidden, and the watcher below shows it only while the field holds at least
        // one character, so an empty password is never sent.
        titleBar.setRightButtonTextVisibility(View.INVISIBLE)
        new_pwd_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    titleBar.setRightButtonTextVisibility(View.VISIBLE)
                } else {
                    titleBar.setRightButtonTextVisibility(View.INVISIBLE)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        new_pwd_edit.showSKB()
    }

    override fun onDestroy() {
        // Cancels a running password check so its callback does not reach this activity.
        presenter.unSubscribe()
        super.onDestroy()
    }

    override fun showError(msg: String) {
        // Clearing the field also hides Next again through the text watcher.
        new_pwd_edit.setText("")
        ToastyUtil.showError(msg)
    }

    override fun success() {
        val mobile = AppService.getInstance()?.currentUser?.mobile ?: ""
        // RESULT_CODE_SET_PASSWORD serves as the request code; a user with no mobile number passes
        // an empty string.
        SetPasswordActivity.startForResult(this, RESULT_CODE_SET_PASSWORD, mobile, SetPasswordActivity.Source.CHANGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result closes this screen whatever the request code, before the when is
        // reached.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish()
            return
        }
        when (requestCode) {
            RESULT_CODE_SET_PASSWORD -> {
                val password = data?.getStringExtra("set_password.password") ?: ""
                if (password.isNotEmpty()) {
//                    整个资源结束时对密码进行赋值

                    AppService.getInstance().currentUser?.let {
                        it.password = password
                        AppConfig.getInstance().setLastLoginUserPwd(password)
                        AppConfig.getInstance().save()
                    }
                } else {
                    ToastyUtil.showError(getString(R.string.bind_moblie_toast4))
                }
                finish()
            }
        }

    }

    companion object {
        fun start(context: Context) = context.startActivity<CheckPasswordActivity>()
        /**
         * The request code that onActivityResult matches to read the new password.
         */
        const val RESULT_CODE_SET_PASSWORD = 1001
    }

}
