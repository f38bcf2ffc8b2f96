/*
 * Shows the group notice as a full-screen dialog that the back key and outside taps cannot cancel.
 * The knowBtn button is the only way this code dismisses it.
 */
package com.welnoto.ischool.view

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import org.jetbrains.anko.matchParent

/**
 * 群公告
 */
class GroupNoticeDialog(val activity: ActivityBase) : Dialog(activity, R.style.transparentFrameWindowStyle) {

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_group_chat_dialog)

        findViewById<Button>(R.id.knowBtn).setOnClickListener {
            dismiss()
        }

        // The window is widened only after setContentView, and onWindowAttributesChanged applies
        // the edited attributes so the dialog fills the screen; a null window skips this.
        window?.let {
            it.attributes.width = matchParent
            it.attributes.height = matchParent
            onWindowAttributesChanged(it.attributes)
        }
    }
}
