/*
 * Lets a user bind a card number to a child, with the number prefilled from the launching intent
 * or from a camera scan in CaptureActivity, and editable in a text field. The bind button hands
 * the text to the presenter. The presenter then calls back showError, or setSuccess, which returns
 * RESULT_OK with the number under EXTRA_CARD_NUM and finishes. onDestroy cancels the presenter's
 * pending request.
 */
package com.welnoto.ischool.mvp.module.mychild.bincard_scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dtr.zxing.activity.CaptureActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.extension.showSKB
import com.welnoto.ischool.extension.updateCursorLocation
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_bind_card_scan.*
import org.jetbrains.anko.startActivityForResult

/**
 * 扫描卡号，并进行绑定
 */
class BindCardScanActivity : ActivityBase(), BindCardScanContract.BindCardScanView {
    /**
     * Launch through start so all four extras are set; without them the ids read as 0 and the name
     * as an empty string.
     */
    companion object {
        private const val REQUEST_CODE = 0
        private const val EXTRA_USER_ID = "bind_card_scan.uid"
        private const val EXTRA_SCHOOL_ID = "bind_card_scan.school_id"
        private const val EXTRA_USER_NAME = "bind_card_scan.user_name"
        const val EXTRA_CARD_NUM = "bind_card_scan.card_num"
        /**
         * The caller gets the outcome in its own onActivityResult under the requestCode it passed,
         * and reads the bound number with the public EXTRA_CARD_NUM key.
         */
        fun start(activity: Activity, requestCode: Int, uid: Long, schoolId: Long, userName: String, cardNum: String) {
            activity.startActivityForResult<BindCardScanActivity>(requestCode, Pair(EXTRA_USER_ID, uid), Pair(EXTRA_SCHOOL_ID, schoolId), Pair(EXTRA_USER_NAME, userName), Pair(EXTRA_CARD_NUM, cardNum))
        }
    }

    val userId by lazy { intent.getLongExtra(EXTRA_USER_ID, 0) }

    val username by lazy { intent.getStringExtra(EXTRA_USER_NAME) ?: "" }

    val schoolId by lazy { intent.getLongExtra(EXTRA_SCHOOL_ID, 0) }

    val presenter by lazy { BindCardScanPresenterImpl(this) }

    internal val rxPermissions by lazy { RxPermissions(this) }

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setTitle(R.string.child_info_bind_card)
        titleBar.setLeftButtonAsFinish(this)
        text_name.text = username
        scan_btn.setOnClickListener {
            // Permission is requested on every click; if it is refused, a warning dialog appears
            // and the scanner is not opened.
            rxPermissions.request(Manifest.permission.CAMERA).subscribe { granted ->
                if (granted) {
                    startActivityForResult<CaptureActivity>(REQUEST_CODE)
                } else {
                    showWarningDialogBase(getString(R.string.permission_camera))
                }
            }
        }
        bind_btn.setOnClickListener {
            // The raw text is passed unchecked, because the presenter does the format check.
            presenter.setCard(userId, schoolId, edit_text_num.text.toString())
        }
        // A missing card extra becomes an empty field.
        showCard(intent.getStringExtra(EXTRA_CARD_NUM))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan leaves the field as it was.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CODE -> {
                // The scanner returns its text under "result"; an OK result without it clears the
                // field.
                showCard(data?.extras?.getString("result"))
            }
        }
    }

    /**
     * After setting the text, the cursor is moved and the soft keyboard shown so the user can edit
     * the number at once.
     */
    private fun showCard(cardNum: String?) {
        edit_text_num.setText(cardNum ?: "")
        edit_text_num.updateCursorLocation()
        edit_text_num.showSKB()
    }

    override fun showError(msg: String) {
        ToastyUtil.showError(msg)
    }

    /**
     * The result is set before finish so the caller receives the bound number.
     */
    override fun setSuccess(number: String) {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(EXTRA_CARD_NUM, number)
        })
        ToastyUtil.showInfo(getString(R.string.bind_card_success))
        finish()
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_bind_card_scan
    }

    /**
     * Cancelling before super keeps a late callback from reaching the destroyed view.
     */
    override fun onDestroy() {
        presenter.unSubscribe()
        super.onDestroy()
    }

}
