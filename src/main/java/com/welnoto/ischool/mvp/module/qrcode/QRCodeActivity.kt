/*
 * Shows a QR code for the chosen school and keeps refreshing it on a timer. init asks the
 * presenter for schools, and setSchoolList picks one and requests its code. refreshQRCode then
 * shows the image and schedules the next request after the code's expire seconds, so the cycle
 * repeats until the timer is disposed. A popup list lets the user switch school, which starts a
 * new request. Window brightness is forced to full while the screen is visible and restored from
 * the system setting on pause.
 */
package com.welnoto.ischool.mvp.module.qrcode

import android.graphics.Typeface
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.base.BaseListAdapter
import com.welnoto.ischool.base.BaseListViewHolder
import com.welnoto.ischool.config.UserConfig
import com.welnoto.ischool.model.QRCode
import com.welnoto.ischool.model.School
import com.welnoto.ischool.util.ImageUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ScreenUtil
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.util.UnitUtil
import com.welnoto.ischool.view.ListPopupWindow
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_qrcode.*
import org.jetbrains.anko.textColor

class QRCodeActivity : ActivityBase(), QRCodeContract.View {
    private val presenter by lazy { QRCodePresenter(this) }
    /**
     * Read on first access, which happens in onPause; the system value at that moment is then
     * cached for the activity's life.
     */
    private val brightness by lazy { getScreenBrightness() }
    /**
     * Pending refresh timer; refreshQRCode disposes the old one before scheduling, so at most one
     * is kept.
     */
    private var disposable: Disposable? = null
    private val schools: MutableList<School> = mutableListOf()
    /**
     * Stays zero until setSchoolList runs, so a retry tapped before then requests id 0.
     */
    private var currentSchoolId: Long = 0

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_qrcode
    }

    override fun onResume() {
        super.onResume()
        // setAppScreenBrightness maps 255 to a window brightness of 1.0.
        setAppScreenBrightness(255)
    }

    override fun onPause() {
        super.onPause()
        setAppScreenBrightness(brightness)
    }

    override fun onDestroy() {
        // Stops the presenter's work and the pending refresh timer before the base teardown.
        presenter.unSubscribe()
        disposable?.dispose()
        super.onDestroy()
    }

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setTitle(R.string.qrcode_in_school)
        titleBar.setLeftButtonText(ResourceHelper.getString(R.string.icon_arrowBleft))
        titleBar.setLeftButtonOnClickListener {
            finish()
        }

        qrcodeRetry.setOnClickListener {
            presenter.getQRCode(currentSchoolId)
        }

        initSchoolSelector()
        presenter.getSchoolList()

    }

    override fun setSchoolList(schools: List<School>) {
        this.schools.clear()
        this.schools.addAll(schools)

        // The first school is the default, and a match with the saved last-selected id below
        // overrides it: schools [A(1), B(2)] with saved id 2 selects B. An empty list leaves
        // currentSchoolId unchanged but still requests a code.
        schools.firstOrNull()?.let {
            schoolSb.setTitleText(it.name)
            currentSchoolId = it.id
        }

        val lastSelectedSchool = schools.firstOrNull {  //获取上次选择的学校记录
            it.id == UserConfig.getCurrentUserInstance().getLastSelectedSchoolId()
        }
        lastSelectedSchool?.let {
            schoolSb.setTitleText(it.name)
            currentSchoolId = it.id
        }
        presenter.getQRCode(currentSchoolId)
    }

    override fun refreshQRCode(qrcode: QRCode) {
        // An image that cannot be decoded switches to the error layout instead of showing a blank
        // code.
        if (ImageUtil.decodeString(qrcode.image, 0) == null) {
            getQRFaile("")
            return
        }
        qrcodeLayout.visibility = View.VISIBLE
        qrcodeErrorLayout.visibility = View.GONE
        qrIv.setImageBitmap(ImageUtil.decodeString(qrcode.image, 0))
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        // Schedules the next request after expire seconds and passes the same expire value on;
        // with expire 15, a new code is requested 15 s later.
        disposable = Observable.timer(qrcode.expire.toLong(), TimeUnit.SECONDS).subscribe(object : Consumer<Long> {
            override fun accept(t: Long?) {
                presenter.getQRCode(currentSchoolId, qrcode.expire)
            }
        })
    }

    override fun getSchoolListFail(msg: String) {
        ToastyUtil.showError(msg)
        finish()
    }

    /**
     * msg is not shown; only the two layouts are swapped.
     */
    override fun getQRFaile(msg: String) {
        qrcodeLayout.visibility = View.GONE
        qrcodeErrorLayout.visibility = View.VISIBLE
    }

    /**
     * 初始化收缩ListView
     */
    private fun initSchoolSelector() {
        schoolSb.run {
            setOnClickListener {
                // With no schools the popup is not built, and a notice is shown instead.
                if (schools.isEmpty()) {
                    ToastyUtil.showInfo(getString(R.string.qrcode_no_school))
                    return@setOnClickListener
                }
                val window = ListPopupWindow(this@QRCodeActivity, UnitUtil.dip2px(275f)).apply {
                    titleVisible(false)
                    // The adapter shares the schools list; the row whose id equals currentSchoolId
                    // is drawn bold and dark with the chosen mark, and other rows are normal and
                    // gray.
                    setContentListAdapter(object: BaseListAdapter<School>(this@QRCodeActivity, schools, R.layout.view_school_item){
                        override fun convert(holder: BaseListViewHolder?, item: School?, position: Int) {
                            holder?.setText(R.id.schoolNameTv, item?.name ?: "")

                            if (item?.id == currentSchoolId) {
                                holder?.getView<TextView?>(R.id.schoolNameTv)?.let {
                                    it.textColor = ResourceHelper.getColor(R.color.black1, false)
                                    it.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                }
                                holder?.setViewVisible(R.id.chooseTv, View.VISIBLE)
                            } else {
                                holder?.getView<TextView?>(R.id.schoolNameTv)?.let {
                                    it.textColor = ResourceHelper.getColor(R.color.gray4, false)
                                    it.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                                }
                                holder?.setViewVisible(R.id.chooseTv, View.GONE)
                            }

                        }
                    })

                    setListItemClickListener { parent, view, position, id ->
                        currentSchoolId = schools[position].id
                        schoolSb.setTitleText(schools[position].name)
                        this.dismiss()
                        presenter.getQRCode(currentSchoolId)
                    }
                }
                val location = IntArray(2)
                schoolSb.getLocationOnScreen(location)
                // Centers the popup horizontally and places it 10 dp below the selector: with a
                // 1080 px screen and an 800 px popup, x is (1080 - 800) / 2 = 140.
                window.showAtLocation(schoolSb, Gravity.NO_GRAVITY, (ScreenUtil.getScreenWidth() - window.width) / 2, location[1] + schoolSb.height + UnitUtil.dip2px(10f))
            }
        }
    }

    /**
     * get current screen brightness
     */
    private fun getScreenBrightness(): Int {
        // Reads the system value on the 0..255 scale and returns 125 when the setting is missing.
        return Settings.System.getInt(contentResolver, "screen_brightness", 125)
    }

    /**
     * change app brightness
     */
    private fun setAppScreenBrightness(i: Int) {
        val window = window
        val lp = window.attributes
        // Converts 0..255 to the window's 0..1 scale, so 125 gives about 0.49; only the window is
        // overridden, not the system setting.
        lp.screenBrightness = i / 255f
        window.attributes = lp
    }

}
