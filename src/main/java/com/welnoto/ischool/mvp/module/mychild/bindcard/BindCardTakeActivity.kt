/*
 * Takes one camera photo for a uid and angle. On a fresh start, init opens the camera at once;
 * after recreation it restores photoUri, and btn_start reopens the camera. photoUri is the target
 * file that PhotoUtil.camera returns. It is saved in onSaveInstanceState because this activity can
 * be recreated while the camera is open. A successful REQUEST_CAMERA result forwards the uri's
 * path, the uid and the angle to BindCardTakeEndActivity and closes this screen.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.util.PhotoUtil
import kotlinx.android.synthetic.main.activity_bind_card_mid.*
import org.jetbrains.anko.startActivity

/**
 * 用相机拍一张 angle 角度的照片，拍好后交给 BindCardTakeEndActivity 预览、上传；取消后可再拍
 */
class BindCardTakeActivity : ActivityBase() {

    private var photoUri: Uri? = null

    override fun getContentViewLayoutID() = R.layout.activity_bind_card_mid

    override fun init(savedInstanceState: Bundle?) {
        titleView.setTitle(intent.getStringExtra(EXTRA_TITLE))
        titleView.setLeftButtonAsFinish(this)
        btn_start.setOnClickListener { photoUri = PhotoUtil.camera(this) }
        // Only a fresh start opens the camera. After recreation the camera was already launched,
        // so only the saved uri is restored.
        if (savedInstanceState == null) {
            photoUri = PhotoUtil.camera(this)
        } else {
            photoUri = savedInstanceState.getParcelable(KEY_PHOTO_URI)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_PHOTO_URI, photoUri)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = photoUri
        // A cancel, or any other request code, leaves the screen open so btn_start can retry; a
        // null photoUri forwards nothing.
        if (requestCode == PhotoUtil.REQUEST_CAMERA && resultCode == Activity.RESULT_OK && uri != null) {
            BindCardTakeEndActivity.start(this, uri.path, intent.getStringExtra(EXTRA_UID), intent.getIntExtra(EXTRA_ANGLE, 13))
            finish()
        }
    }

    companion object {
        private const val EXTRA_TITLE = "bind_card_take.title"
        private const val EXTRA_UID = "bind_card_take.uid"
        private const val EXTRA_ANGLE = "bind_card_take.angle"
        private const val KEY_PHOTO_URI = "bind_card_take.photo_uri"

        fun start(context: Context, title: String?, uid: String?, angle: Int) = context.startActivity<BindCardTakeActivity>(
            EXTRA_TITLE to title, EXTRA_UID to uid, EXTRA_ANGLE to angle
        )
    }
}
