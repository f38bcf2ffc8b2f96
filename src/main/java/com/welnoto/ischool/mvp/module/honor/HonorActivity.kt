/*
 * Hosts four HonorFragment pages (today, week, month, year) in a tabbed ViewPager, with title-bar
 * buttons that open a moral-education web page and a time-filter screen. For teachers, a send
 * button launches SendHonorActivity for a result. onActivityResult then either refreshes every
 * page or removes one item from the visible page, depending on what comes back. A soft-keyboard
 * listener hides the send button while typing, and page switches close the keyboard.
 * showDateDialog builds a start/end date picker whose fields hold zero-padded year-month-day text.
 */
package com.welnoto.ischool.mvp.module.honor

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.activity.SendHonorActivity
import com.welnoto.ischool.adapter.MyPagerAdapter
import com.welnoto.ischool.common.ProjectVersion
import com.welnoto.ischool.scheme.SchemeParserManager
import com.welnoto.ischool.util.IntentUtil
import com.welnoto.ischool.util.KeyboardUtils
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.SoftKeyBoardListener
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.util.Tools
import kotlinx.android.synthetic.main.activity_honor.*
import java.util.Calendar
import java.util.Date
import java.util.HashMap

class HonorActivity : ActivityBase(){

    /**
     * fragments and titles are parallel lists. Entry i of titles labels fragments[i], and
     * onActivityResult indexes fragments by the pager's current item, so both lists must follow
     * the pager's page order.
     */
    private val fragments = mutableListOf<Fragment>()
    private val titles = mutableListOf<String>()

    /**
     * Returns the index of the visible page, from 0 to 3 in the same order as titles.
     */
    fun getCurrentItem():Int{
        return honor_viewPager.currentItem
    }

    override fun init(savedInstanceState: Bundle?) {

        honor_title.setLeftButtonAsFinish(this)
        honor_title.setTitle(getResourceString(R.string.moral_eduction_eva))

        // The tab order here (today, week, month, year) must stay aligned with the HonorFragment
        // arguments 1 to 4 added below.
        titles.add(ResourceHelper.getString(R.string.honor_time_today))
        titles.add(ResourceHelper.getString(R.string.honor_time_week))
        titles.add(ResourceHelper.getString(R.string.honor_time_month))
        titles.add(ResourceHelper.getString(R.string.honor_time_year))

        // Each newInstance argument pairs by position with the title at the same index, so
        // argument 1 belongs to the first tab.
        fragments.add(HonorFragment.newInstance(1))
        fragments.add(HonorFragment.newInstance(2))
        fragments.add(HonorFragment.newInstance(3))
        fragments.add(HonorFragment.newInstance(4))

        honor_viewPager.adapter = MyPagerAdapter(supportFragmentManager,titles,fragments)
        // With a limit of 4 and only four pages, no page's fragment is torn down when swiping, so
        // all of them stay around for the refresh loop in onActivityResult.
        honor_viewPager.offscreenPageLimit = titles.size
        honor_tabLayout.setupWithViewPager(honor_viewPager)

        initTitleRight()

        // The send button and its click handler are wired only when ProjectVersion.isTeacher() is
        // true.
        if (ProjectVersion.isTeacher()){
            send_button.visibility = View.VISIBLE
            send_button.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Started for a result with REQUEST_CODE so onActivityResult can tell this
                    // return apart from others.
                    IntentUtil.newIntentForResult(this@HonorActivity, SendHonorActivity::class.java, REQUEST_CODE)

                }
            })
        }

        // The button is hidden while the keyboard is up. On hide, it is restored only for
        // teachers, so non-teachers never get it back.
        SoftKeyBoardListener.setListener(this,object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener{
            override fun keyBoardShow(height: Int) {
                send_button.visibility = View.GONE
            }

            override fun keyBoardHide(height: Int) {
                if (ProjectVersion.isTeacher()){
                    send_button.visibility = View.VISIBLE
                }
            }
        })

        honor_viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Any page switch closes the soft keyboard.
                KeyboardUtils.hideSoftInput(this@HonorActivity)
            }


        })
    }

    companion object{
        /**
         * Request code passed when starting SendHonorActivity and checked in onActivityResult.
         */
        const val REQUEST_CODE= 1024
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // All pages refresh only when the result is OK, the request matches, and no data intent
        // came back. Every other combination falls to the else branch.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE && data == null) {
            for (fragment in fragments) {
                (fragment as? HonorFragment)?.updateData()
            }
        }else{

            // If data is null or the extra is missing, position is 0 and topicDeleted is false, so
            // nothing is removed. For example, extras deleted=true and position=3 remove item 3
            // from the fragment on the visible page.
            val position = data?.getIntExtra("extra_topic_position", 0)?:0
            val topicDeleted = data?.getBooleanExtra("extra_topic_deleted", false)?:false//是否删除
            if (topicDeleted){
                (fragments[honor_viewPager!!.currentItem] as? HonorFragment)?.deleteData(position)

            }
        }


    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_honor
    }

    private fun initTitleRight() {
        // Two title-bar buttons are set up: the "into" button opens the web statistics page, and
        // the plain right button opens the time filter.
        honor_title.setRightIntoButtonText(getResourceString(R.string.icon_record_honor))
        honor_title.setRightButtonIntoOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                toEductionH5()
            }
        })


        honor_title.setRightButtonText(getResourceString(R.string.icon_calendar))

        honor_title.setRightButtonOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Empty start and end strings open the filter without a preset range.
                HonorTimeFilterActivity.startActivity(this@HonorActivity,"","")
            }

        })
    }

    /**
     * Sends a relative web path through Tools.getWebViewUrl and a params map holding the page
     * title to SchemeParserManager, which decides how to show it.
     */
    private fun toEductionH5() {
        val paramsMap = HashMap<String,Any>()
        paramsMap["title"] = "德育数据统计"
        SchemeParserManager.showScheme(this,Tools.getWebViewUrl("/webview/webview_login/moralEducation/index/moralEducation?page=list"),paramsMap)
    }

    /**
     * Builds a custom dialog with start and end text fields. Each field opens a DatePickerDialog
     * seeded from its own text or from today, and OK forwards both strings to
     * HonorTimeFilterActivity.
     */
    private fun showDateDialog(){
        val view = LayoutInflater.from(this).inflate(R.layout.view_date_picker_dialog, null)
        val startText = view.findViewById<TextView>(com.hkyc.shouxinteacher.ischool.R.id.start_text)
        val endText = view.findViewById<TextView>(com.hkyc.shouxinteacher.ischool.R.id.end_text)
        val cancelButton = view.findViewById<Button>(com.hkyc.shouxinteacher.ischool.R.id.cancel_button)
        val okButton = view.findViewById<Button>(R.id.ok_button)
        val dialog = Dialog(this,R.style.AlertDialogStyle)
        dialog.setContentView(view)
        val calendar = Calendar.getInstance()
        // The calendar is set once when the dialog is built and serves as the default date for
        // both fields.
        calendar.time = Date(System.currentTimeMillis())
        startText.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var year = 0
                var month = 0
                var day = 0
                // An empty field defaults to today. Otherwise its own year-month-day text is
                // parsed back, subtracting 1 from the month because the picker's months are
                // zero-based, so text ending in 03-05 gives month 2, day 5.
                if (startText.text.isEmpty()){
                    year = calendar.get(Calendar.YEAR)
                    month = calendar.get(Calendar.MONTH)
                    day = calendar.get(Calendar.DAY_OF_MONTH)
                }else{

                    val startList = startText.text.split("-")
                    year = startList[0].toInt()
                    month = startList[1].toInt() - 1
                    day = startList[2].toInt()
                }

                val datePickerDialog = DatePickerDialog(this@HonorActivity,object : DatePickerDialog.OnDateSetListener{
                    override fun onDateSet(
                        p0: DatePicker?,
                        year: Int,
                        month: Int,
                        day_of_month: Int
                    ) {
                        // A zero-based month below 9 means the shown month (month+1) has one digit
                        // and gets a leading zero. For example, month 8 and day 7 give -09-07,
                        // while month 10 and day 15 give -11-15.
                        if (month < 9){
                            if (day_of_month < 10){
                                startText.text = "$year-" + "0${month+1}-" + "0$day_of_month"
                            }else{
                                startText.text = "$year-" + "0${month+1}-$day_of_month"
                            }
                        }else{
                            if (day_of_month < 10){
                                startText.text = "$year-${month+1}-" + "0$day_of_month"
                            }else{
                                startText.text = "$year-${month+1}-$day_of_month"
                            }
                        }
                    }

                }, year, month, day)
                datePickerDialog.show()
            }
        })

        endText.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var year = 0
                var month = 0
                var day = 0
                // Same seeding as the start field, but read from the end field's own text.
                if (endText.text.isEmpty()){
                    year = calendar.get(Calendar.YEAR)
                    month = calendar.get(Calendar.MONTH)
                    day = calendar.get(Calendar.DAY_OF_MONTH)
                }else{

                    val startList = endText.text.split("-")
                    year = startList[0].toInt()
                    month = startList[1].toInt() - 1
                    day = startList[2].toInt()
                }

                val datePickerDialog = DatePickerDialog(this@HonorActivity,object : DatePickerDialog.OnDateSetListener{
                    override fun onDateSet(
                        p0: DatePicker?,
                        year: Int,
                        month: Int,
                        day_of_month: Int
                    ) {
                        // Same padding rules as the start field, written into endText.
                        if (month < 9){
                            if (day_of_month < 10){
                                endText.text = "$year-" + "0${month+1}-" + "0$day_of_month"
                            }else{
                                endText.text = "$year-" + "0${month+1}-$day_of_month"
                            }
                        }else{
                            if (day_of_month < 10){
                                endText.text = "$year-${month+1}-" + "0$day_of_month"
                            }else{
                                endText.text = "$year-${month+1}-$day_of_month"
                            }
                        }
                    }

                }, year, month, day)
                datePickerDialog.show()
            }
        })
        cancelButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Closing leaves both fields' text unchanged, because the views belong to this
                // dialog instance.
                dialog.dismiss()
            }
        })
        okButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Both fields must be filled. Otherwise a warning toast is shown and the dialog
                // stays open.
                if (startText.text.isNotEmpty() && endText.text.isNotEmpty()){
                    HonorTimeFilterActivity.startActivity(this@HonorActivity,startText.text.toString(),endText.text.toString())
                    dialog.dismiss()
                }else{
                    ToastyUtil.showWarning("请选择日期")
                }
            }
        })
        // The dialog is shown only after all listeners are attached.
        dialog.show()
    }
}
