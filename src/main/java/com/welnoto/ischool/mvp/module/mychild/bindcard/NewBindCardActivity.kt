/*
 * Shows a child's face-capture state for card binding and starts a new capture once camera
 * permission is granted. The uid from the launching intent drives everything: onStart asks the
 * presenter for identify images, updateImage shows the one at angle 13, and the presenter's
 * needBiopsy call decides which capture activity takeFaceInfo opens. The start button requests the
 * camera permission through RxPermissions and passes the boolean result to
 * CameraPermissionConsumer, which calls takeFaceInfo or shows a warning. onDestroy unsubscribes
 * the presenter.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard

import android.Manifest
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tbruyelle.rxpermissions2.RxPermissions
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.model.IdentifyImageList
import com.welnoto.ischool.util.AttachHelper
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.IconTextView
import org.jetbrains.anko.startActivity

class NewBindCardActivity : ActivityBase(), BindCardContract.BindCardView {

    override fun init(savedInstanceState: Bundle?) {
        val bg = findViewById<LinearLayout>(R.id.head_bg)
        bg.setBackgroundColor(ResourceHelper.getColor(R.color.main_color, false))
        findViewById<IconTextView>(R.id.backBtn).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.startBtn).setOnClickListener {
            // Each tap issues a fresh request; a granted result goes to takeFaceInfo and a denied
            // one to the warning dialog.
            rxPermission.request(Manifest.permission.CAMERA)
                .subscribe(CameraPermissionConsumer(this))
        }
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_new_bind_card
    }

    private val presenter by lazy {
        BindCardPresenterImpl(this)
    }

    private val uid by lazy {
        // A missing extra becomes an empty string, which beforeInit treats as a reason to close.
        intent?.getStringExtra(EXTRA_UID) ?: ""
    }

    internal val rxPermission by lazy { RxPermissions(this) }


    fun takeFaceInfo() {
        // needBio stays false until the presenter calls needBiopsy, so a tap before that answer
        // opens BindCardTakeActivity.
        if (needBio) {
            BDFaceLivenessActivity.start(this, uid, 13)
        } else {
            val tip = getResourceString(R.string.bind_card_mid_face)
            BindCardTakeActivity.start(this, tip, uid, 13)
        }
    }

    override fun beforeInit() {
        super.beforeInit()
        if (uid.isEmpty()) {
            finish()
        }
    }

    override fun detectFaceSuccess() {
    }


    private var needBio = false
    override fun needBiopsy(needed: Boolean) {
        needBio = needed
    }

    override fun showSwipeLoading() {

    }

    override fun onStart() {
        super.onStart()
        // Running in onStart refetches the images each time the activity returns to the
        // foreground, so a capture made in the launched activity shows up once that activity
        // finishes.
        presenter.getIdentifyImage(uid)
    }

    override fun hideSwipeLoading() {

    }

    override fun showError(msg: String?) {
        ToastyUtil.showError(msg)
    }

    override fun updateImage(data: List<IdentifyImageList.IdentifyImageModel>?) {
        data?.let { list ->
            for (image in list) {
                // 13 is the same value passed to both capture activities in takeFaceInfo; every
                // matching entry sets the label and starts its own image load.
                if (image.angle == 13) {
                    val tv = findViewById<TextView>(R.id.stateTv)
                    tv.text = resources.getString(R.string.image_capture_yes)
                    var url = image.current.image
                    // Only http URLs ending in ".." or "./" are rewritten: one ending "./" goes
                    // through AttachHelper.getMiddleUrl, while one ending ".jpg" loads unchanged.
                    if (url.isNotEmpty() && url.startsWith("http")
                        && (url.endsWith("..") || url.endsWith("./"))
                    ) {
                        url = AttachHelper.getMiddleUrl(url)
                    }
                    Glide.with(this)
                        .load(url)
                        .dontAnimate()
                        .into(object : SimpleTarget<Drawable>() {

                            override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?
                            ) {
                                findViewById<ImageView>(R.id.imageIv)
                                    .setImageDrawable(resource)

                            }

                        })

                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unSubscribe()
    }

    companion object {
        private const val EXTRA_UID = "com.welnoto.ischool.mvp.module.mychild.bindcard.NewBindCardActivity_UID"
        fun start(context: Context, uid: String) = context.startActivity<NewBindCardActivity>(
            EXTRA_UID to uid
        )
    }

}
