package com.welnoto.ischool.mvp.module.mychild.bindcard

import com.welnoto.ischool.R
import io.reactivex.functions.Consumer

// Handles the camera permission result before taking the face image.
class CameraPermissionConsumer(private val activity: NewBindCardActivity) : Consumer<Boolean> {
    override fun accept(b: Boolean) {
        if (b) {
            activity.takeFaceInfo()
        } else {
            activity.showWarningDialogBase(activity.getString(R.string.permission_camera))
        }
    }

}
