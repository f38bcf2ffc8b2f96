/*
 * Shows the current user's avatar, name and mobile, and turns three activity results into an
 * avatar change. A camera or album result starts the crop, and a successful crop result is
 * uploaded. tempUri holds the camera target and zoomUri the crop output between those steps. Both
 * are written to the saved state and read back in init, so the chain survives the fragment being
 * recreated. A successful upload updates the cached user's icon and the shown avatar, and a
 * failure shows an error toast.
 */
package com.welnoto.ischool.mvp.module.solsano_home.me

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.model.SetAvatarResult
import com.welnoto.ischool.util.GlideUtil
import com.welnoto.ischool.util.PhotoUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.SelectDialog
import java.io.File

/**
 * 我的: the user's avatar, name and mobile. A tap on the avatar takes a photo (50) or picks one
 * (60), crops it (70) and uploads it; the activity started them and hands the results here.
 */
class MeFragment : FragmentBase() {

    /**
     * Where the camera writes its photo. Set when taking a photo is chosen and read back when the
     * camera result arrives.
     */
    private var tempUri: Uri? = null
    /**
     * Where the crop writes its output. Set when the crop starts and read when the crop result
     * arrives.
     */
    private var zoomUri: Uri? = null

    override fun getContentViewLayoutID(): Int = R.layout.fragment_edu_me

    override fun init(savedInstanceState: Bundle?) {
        // On a first creation savedInstanceState is null, so both uris stay null.
        tempUri = savedInstanceState?.getParcelable(KEY_TEMP_URI)
        zoomUri = savedInstanceState?.getParcelable(KEY_ZOOM_URI)
        val user = AppService.getInstance().currentUser
        // With no current user, the avatar gets a null url and the name and mobile fields show
        // empty, since a TextView treats null text as empty.
        GlideUtil.setAvatar(user?.icon, requireView().findViewById(R.id.me_avatar))
        requireView().findViewById<TextView>(R.id.me_name).text = user?.userName
        requireView().findViewById<TextView>(R.id.me_mobile).text = user?.mobile
        requireView().findViewById<ImageView>(R.id.me_avatar).setOnClickListener { selectPhoto() }
    }

    private fun selectPhoto() {
        val items = listOf(ResourceHelper.getString(R.string.take_photos), ResourceHelper.getString(R.string.choose_photos))
        SelectDialog(requireActivity(), R.style.transparentFrameWindowStyle, { _, _, position, _ ->
            if (position == 0) {
                // The camera result brings no data to read, so the uri it will write to is kept
                // now.
                tempUri = PhotoUtil.camera(requireActivity())
            } else {
                PhotoUtil.getIconFromPhoto(requireActivity())
            }
        }, items).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The album branch relies on data carrying a uri rather than checking resultCode.
            // Without a uri, no crop starts.
            PhotoUtil.REQUEST_ALBUM -> data?.data?.let { zoomUri = PhotoUtil.startPhotoZoom(requireActivity(), it) }
            // The crop starts only if the photo was taken and a target uri is still known.
            PhotoUtil.REQUEST_CAMERA -> if (resultCode == Activity.RESULT_OK && tempUri != null) {
                zoomUri = PhotoUtil.startPhotoZoom(requireActivity(), tempUri)
            }
            PhotoUtil.REQUEST_ZOOM -> if (resultCode == Activity.RESULT_OK && zoomUri != null) {
                // The cropped uri is resolved to a file path, and that file is what gets uploaded.
                uploadAvatar(File(PhotoUtil.getImageUrlFromActivityResult(requireActivity(), zoomUri)))
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that a recreated fragment can still finish the photo, crop and upload chain.
        outState.putParcelable(KEY_TEMP_URI, tempUri)
        outState.putParcelable(KEY_ZOOM_URI, zoomUri)
    }

    private fun uploadAvatar(image: File) {
        AppService.getInstance().setIconAsync(image, object : AsyncCallbackWrapper<ApiDataResult<SetAvatarResult>>() {
            override fun onComplete(result: ApiDataResult<SetAvatarResult>?) {
                // Success needs resultCode 0 and a non-null data. Anything else shows the server
                // message, or the default text when there is no result.
                if (result != null && result.resultCode == 0 && result.data != null) {
                    // The cached user gets the new url, so later reads of currentUser carry it.
                    AppService.getInstance().currentUser?.icon = result.data.avatar
                    // The view may be gone by the time the upload returns. Then only the cached
                    // user changes.
                    view?.let { GlideUtil.setAvatar(result.data.avatar, it.findViewById(R.id.me_avatar)) }
                } else {
                    ToastyUtil.showError(result?.resultMsg ?: "修改头像失败！")
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                ToastyUtil.showError("修改头像失败！")
            }
        })
    }

    /**
     * The four visibility hooks do nothing here.
     */
    override fun onFirstUserVisible() {}

    override fun onFirstUserInVisible() {}

    override fun onUserVisible() {}

    override fun onUserInvisible() {}

    companion object {
        /**
         * Bundle keys for the two uris, kept in step with onSaveInstanceState and init.
         */
        private const val KEY_TEMP_URI = "me.temp_uri"
        private const val KEY_ZOOM_URI = "me.zoom_uri"
    }
}
