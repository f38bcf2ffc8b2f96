/*
 * Lets the user tick report reasons for the item whose id came in the start intent, then submits
 * them through ReportPresenter. Six checkboxes write into the reasons map through onCheckedChange.
 * The submit button reads that map, joins the texts of the ticked reasons, and either warns or
 * sends the report. The presenter answers through reportSuccess, which closes the screen, or
 * through reportFailed, which only shows a warning and keeps the screen open.
 */
package com.welnoto.ischool.mvp.module.report

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton

import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.TitleView

class ReportActivity : ActivityBase(), ReportContract.View {

    private val presenter:ReportPresenter by lazy{
        ReportPresenter(this)
    }
    /**
     * Keys are string resource ids and every reason starts unticked. mutableMapOf keeps insertion
     * order, so the submitted text follows this order, not the order in which boxes were ticked.
     */
    private val reasons = mutableMapOf(
                R.string.report_reason_illegal to false,
                R.string.report_reason_fraud to false,
                R.string.report_reason_counterfeit to false,
                R.string.report_reason_lost to false,
                R.string.report_reason_minor to false,
                R.string.report_reason_other to false
        )

    /**
     * Read on first use from the intent extra, and 0 when the extra is missing.
     */
    private val id: Long by lazy {
        intent.getLongExtra(EXTRA_ID,0)
    }

    companion object {
        private const val EXTRA_ID = "extra_id"

        /**
         * Stores the id under EXTRA_ID, which is the key the lazy id property reads back.
         */
        fun start(context: Context, l: Long) {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra(EXTRA_ID,l)
            context.startActivity(intent)
        }
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_report
    }

    override fun init(savedInstanceState: Bundle?) {
        findViewById<TitleView>(R.id.titleBar).setTitle(R.string.report_title)
        findViewById<TitleView>(R.id.titleBar).setLeftButtonText(ResourceHelper.getString(R.string.icon_arrowBleft))
        findViewById<TitleView>(R.id.titleBar).setLeftButtonOnClickListener {
            finish()
        }
        findViewById<CheckBox>(R.id.reason_1_cb).setOnCheckedChangeListener(this::onCheckedChange)
        findViewById<CheckBox>(R.id.reason_2_cb).setOnCheckedChangeListener(this::onCheckedChange)
        findViewById<CheckBox>(R.id.reason_3_cb).setOnCheckedChangeListener(this::onCheckedChange)
        findViewById<CheckBox>(R.id.reason_4_cb).setOnCheckedChangeListener(this::onCheckedChange)
        findViewById<CheckBox>(R.id.reason_5_cb).setOnCheckedChangeListener(this::onCheckedChange)
        findViewById<CheckBox>(R.id.reason_6_cb).setOnCheckedChangeListener(this::onCheckedChange)

        findViewById<Button>(R.id.reportBtn).setOnClickListener {
            // Example: ticking box 5 and then box 2 gives "<fraud text>,<minor text>", because the
            // map order decides. With nothing ticked the result is an empty string, which triggers
            // the warning.
            val selectItems = reasons.filter{ it.value }.map { getString(it.key) }.joinToString(",")
            if (selectItems.isEmpty()) {
                ToastyUtil.showWarning(getString(R.string.report_submit_tip))
            }else {
               presenter.report(id,selectItems)
            }
        }
    }

    /**
     * Copies each checkbox state into its reason key. Ids other than the six listed change
     * nothing.
     */
    private fun onCheckedChange(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.reason_1_cb -> reasons[R.string.report_reason_illegal] = isChecked
            R.id.reason_2_cb -> reasons[R.string.report_reason_fraud] = isChecked
            R.id.reason_3_cb -> reasons[R.string.report_reason_counterfeit] = isChecked
            R.id.reason_4_cb -> reasons[R.string.report_reason_lost] = isChecked
            R.id.reason_5_cb -> reasons[R.string.report_reason_minor] = isChecked
            R.id.reason_6_cb -> reasons[R.string.report_reason_other] = isChecked
        }
    }

    override fun reportSuccess() {
        ToastyUtil.showSuccess(getString(R.string.report_submit_success))
        finish()
    }

    override fun reportFailed(reason: String) {
        ToastyUtil.showWarning(reason)
    }
}
