/*
 * Collects an SMS verification code and a new password, then reports the result back to the
 * calling screen. Tapping the send button asks the presenter for a code. On success the activity
 * stores the returned id, starts a 60-second countdown and resets the six single-character code
 * boxes. The boxes share currentIndex so that only one is editable at a time: typing moves forward
 * and backspace moves back. The title-bar confirm button appears once the last box and both
 * password fields are filled. Tapping it joins the boxes and sends them to the presenter with the
 * stored id and both password fields.
 */
package com.welnoto.ischool.mvp.module.password

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.common.ProjectVersion
import com.welnoto.ischool.extension.showSKB
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_set_password.*
import org.jetbrains.anko.internals.AnkoInternals

class SetPasswordActivity : ActivityBase(), SetPasswordContract.SetPasswordView {
    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_set_password
    }

    /**
     * Picks the title texts and whether the phone number can be edited.
     */
    enum class Source {
        FORGET, INIT, CHANGE
    }

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setLeftButtonAsFinish(this)
        titleBar.setRightButtonText(getString(R.string.activity_ask_answer_sure))
        titleBar.setRightButtonOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Joins the boxes in order. The button is shown only while sms_06 has text, and
                // the boxes fill in sequence, so this is normally the full six-character code.
                var sms = ""
                codeViewList.forEach {
                    sms += it.text.toString()
                }
                showLoading(this@SetPasswordActivity)
                presenter.setPassword(id, sms, new_pwd_edit.text.toString(), confirm_new_pwd_edit.text.toString())
            }
        })
        // Stays hidden until updateCommitBtn finds all required fields filled.
        titleBar.setRightButtonTextVisibility(View.INVISIBLE)

        phone_edit_text.setText(intent.getStringExtra(EXTRA_MOBILE) ?: "")
        if (ProjectVersion.isCMHSCHOOL()) {
            new_pwd_edit.setHint(R.string.set_password_set_tips_cmh)
        } else {
            new_pwd_edit.setHint(R.string.set_password_set_tips)
        }

        // Only FORGET lets the user type a phone number. INIT and CHANGE lock it to the number
        // passed in.
        when(source) {
            Source.FORGET -> {
                titleBar.setTitle(R.string.set_password_forget_title)
                title_view.text = getString(R.string.set_password_forget)
                title_tips_view.text = getString(R.string.set_password_tips)
                phone_edit_text.isEnabled = true
                edit_line.visibility = View.VISIBLE
            }
            Source.INIT -> {
                titleBar.setTitle(R.string.set_password_init_title)
                title_view.text = getString(R.string.set_password_init)
                title_tips_view.text = getString(R.string.set_password_tips)
                phone_edit_text.isEnabled = false
                edit_line.visibility = View.GONE
            }
            Source.CHANGE -> {
                titleBar.setTitle(R.string.set_password_change_title)
                title_view.text = getString(R.string.set_password_change)
                title_tips_view.text = getString(R.string.set_password_tips_change)
                phone_edit_text.isEnabled = false
                edit_line.visibility = View.GONE
            }
        }
        send_sms_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                send_sms_btn.isEnabled = false
                // The number is captured at send time. This value, not the field's later text, is
                // returned in setPwdSuccess.
                mobile = phone_edit_text.text.toString()
                presenter.getSms(mobile)
            }
        })
        codeViewList.forEachIndexed { index, view ->
            view.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Uses the shared currentIndex, not this view's index. Typing into box 0
                    // enables and focuses box 1, disables box 0 and sets currentIndex to 1. On box
                    // 5 the check 5 + 1 < 6 fails, so focus stays put.
                    if (s.toString().isNotEmpty() && currentIndex + 1 < codeViewList.size) {
                        codeViewList[currentIndex + 1].isEnabled = true
                        codeViewList[currentIndex + 1].requestFocus()
                        codeViewList[currentIndex].isEnabled = false
                        currentIndex ++
                    }
                    updateCommitBtn()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })

            // Backspace clears the current box, or steps back to the previous one when it is already empty
            view.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    // Acts only on key-down, so one press is handled once. Returning true consumes
                    // the key so the default deletion does not also run.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event!= null && event!!.action == KeyEvent.ACTION_DOWN) {
                        val text = (codeViewList[currentIndex].text?.toString() ?: "")
                        // With currentIndex 2 and box 2 empty, box 1 is re-enabled, focused and
                        // cleared, box 2 is disabled and currentIndex becomes 1. Box 0 has no
                        // previous box.
                        if (text.isEmpty() && currentIndex > 0) {
                            codeViewList[currentIndex - 1].isEnabled = true
                            codeViewList[currentIndex - 1].requestFocus()
                            codeViewList[currentIndex - 1].setText("")
                            codeViewList[currentIndex].isEnabled = false
                            currentIndex--
                        } else if (text.isNotEmpty()) {
                            codeViewList[currentIndex].setText("")
                        }
                        return true
                    }
                    return false
                }

            })
        }
        new_pwd_edit.addTextChangedListener( object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                updateCommitBtn()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        confirm_new_pwd_edit.addTextChangedListener( object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                updateCommitBtn()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // The keyboard opens on the phone field only when it must be typed. Otherwise it opens on
        // the first code box.
        if (source == Source.FORGET && phone_edit_text.text.toString().isEmpty()) {
            showSKB(phone_edit_text)
        } else {
            showSKB(sms_01)
        }
    }

    companion object {
        const val EXTRA_SOURCE = "set_password.source"
        const val EXTRA_MOBILE = "set_password.mobile"
        const val EXTRA_PWD = "set_password.password"
        const val TIME_COUNT: Long = 60

        /**
         * Supplies both extras. The lazy source property needs EXTRA_SOURCE to be present, because
         * the cast fails on null.
         */
        fun startForResult(activity: Activity, requestCode: Int, mobile: String, source: Source) {
            AnkoInternals.internalStartActivityForResult(activity, SetPasswordActivity::class.java, requestCode,
                    arrayOf(EXTRA_MOBILE to mobile,
                    EXTRA_SOURCE to source)
            )
        }
    }

    val source: Source by lazy {
        intent.getSerializableExtra(EXTRA_SOURCE) as Source
    }

    /**
     * Position of the single enabled code box, from 0 to 5.
     */
    private var currentIndex = 0
    private val codeViewList by lazy {
        listOf(sms_01, sms_02, sms_03, sms_04, sms_05, sms_06)
    }

    val presenter by lazy {
        SetPasswordPresenterImpl(this)
    }

    /**
     * SMS id from setSmsIdSuccess. It stays empty until a code has been sent.
     */
    var id: String = ""
    var mobile: String = ""

    /**
     * Counts down for TIME_COUNT seconds, ticking every second. When it finishes it swaps the
     * countdown label back for the resend button.
     */
    private val timer = object : CountDownTimer(TIME_COUNT * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division shows whole seconds. For example, 59500 ms displays 59.
            count_down_timer.text = getString(R.string.set_password_count_down_timer, millisUntilFinished / 1000)
        }

        override fun onFinish() {
            count_down_timer.visibility = View.GONE
            send_sms_btn.visibility = View.VISIBLE
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops ticks from updating views after the activity is gone.
        timer.cancel()
    }

    /**
     * Sending is disabled on click, so it must be re-enabled here to allow a retry.
     */
    override fun setSmsIdFail(msg: String) {
        send_sms_btn.isEnabled = true
        ToastyUtil.showError(msg)
    }

    override fun setSmsIdSuccess(smsId: String) {
        id = smsId
        // The button is hidden and relabelled for retry, so it reappears as a resend option when
        // the timer's onFinish runs.
        send_sms_btn.visibility = View.GONE
        send_sms_btn.text = getString(R.string.set_password_sms_retry)
        send_sms_btn.isEnabled = true
        count_down_timer.visibility = View.VISIBLE

        timer.start()

        // A new code invalidates any digits already entered. The boxes are cleared, only the first
        // is enabled, and currentIndex is reset to match.
        codeViewList.forEachIndexed { index, view ->
            view.setText("")
            view.isEnabled = index == 0
        }

        currentIndex = 0
        // Avoids pulling focus away while the user is typing a password.
        if (!new_pwd_edit.isFocused && !confirm_new_pwd_edit.isFocused) {
            showSKB(sms_01)
        }
    }

    override fun setPwdFail(msg: String) {
        stopLoading()
        ToastyUtil.showError(msg)
    }

    /**
     * Returns the sent mobile and the password reported by the presenter as an OK result.
     */
    override fun setPwdSuccess(password: String) {
        stopLoading()
        val intent = Intent()
        intent.putExtra(EXTRA_MOBILE, mobile)
        intent.putExtra(EXTRA_PWD, password)
        setResult(Activity.RESULT_OK, intent)
        ToastyUtil.showSuccess(getString(R.string.modification_toast))
        finish()
    }

    private fun updateCommitBtn() {
        when {
            sms_06.text.toString().isNotEmpty() && new_pwd_edit.text.toString().isNotEmpty() && confirm_new_pwd_edit.text.toString().isNotEmpty() -> {
                titleBar.setRightButtonTextVisibility(View.VISIBLE)
            }
            else -> {
                titleBar.setRightButtonTextVisibility(View.INVISIBLE)
            }
        }
    }

}
