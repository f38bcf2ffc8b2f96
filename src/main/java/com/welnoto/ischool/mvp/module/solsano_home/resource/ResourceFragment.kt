/*
 * Shows a fixed resource-library web page in a fragment and lets that page drive native UI.
 * SchoolWebView loads the page in init and reports load progress and page titles through an inner
 * WebChromeClient. The page calls back into this fragment through the IWebViewContainer methods to
 * toggle or retitle the title bar, return to the host, or play video. Full-screen HTML video is
 * moved into a separate container with the activity forced landscape, then restored on hide; two
 * nullable fields carry that view and its callback between the show and hide calls. onDestroyView
 * releases the web view, the live player and the native profiling.
 */
package com.welnoto.ischool.mvp.module.solsano_home.resource

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.welnoto.ischool.R
import com.welnoto.ischool.common.IAsyncComplete
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.mvp.module.solsano_home.HostController
import com.welnoto.ischool.scheme.FunctionResult
import com.welnoto.ischool.scheme.IWebViewContainer
import com.welnoto.ischool.util.AttachHelper
import com.welnoto.ischool.util.DeployHelper
import com.welnoto.ischool.util.IntentUtil
import com.welnoto.ischool.util.ScreenUtil
import com.welnoto.ischool.view.TitleView
import com.welnoto.ischool.webview.SchoolWebView
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class ResourceFragment: FragmentBase(), IWebViewContainer {
    companion object {
        /**
         * Evaluated once when the companion object initialises, so the URL keeps whatever
         * DeployHelper.getAPI() returned at that moment.
         */
        private val  HOME_URL = (DeployHelper.getAPI() + "/webview/webview_login/resourceLibrary/index/resourceLibrary")
    }

    /**
     * Set from outside this class; close() needs it, and while it is null close() does nothing.
     */
    var hostController: HostController?=null
    /**
     * Non-null exactly while a full-screen custom view is attached to video_fullView;
     * onShowCustomView and onHideCustomView both branch on it.
     */
    private var xCustomView:View?=null
    private var xCustomViewCallback: WebChromeClient.CustomViewCallback?=null

    override fun beforeInit() {
        super.beforeInit()
        // The native player libraries must be loaded before playLiveVideo starts the IjkVideoView.
        // The profiling started here is ended in onDestroyView.
        IjkMediaPlayer.loadLibrariesOnce(null)
        IjkMediaPlayer.native_profileBegin("libijkplayer.so")
    }

    override fun init(savedInstanceState: Bundle?) {
        // On API 21 and above the statusbar placeholder is resized to the system status bar
        // height; on older versions it keeps its layout height.
        if (Build.VERSION.SDK_INT >= 21) {
            var statusBar:LinearLayout = requireView().findViewById(R.id.statusbar)
            statusBar.layoutParams.height = ScreenUtil.getStatusBarHeight(context)
        }
        requireView().findViewById<TitleView>(R.id.web_title).setTitle(getString(R.string.edu_resource))
        requireView().findViewById<SchoolWebView>(R.id.webview).setActivity(activity)
        requireView().findViewById<SchoolWebView>(R.id.webview).openUrl(HOME_URL)
        requireView().findViewById<SchoolWebView>(R.id.webview).setWebViewContainer(this)
        // Downloads are handed to an external app via ACTION_VIEW
        requireView().findViewById<SchoolWebView>(R.id.webview).setDownloadListener(DownloadListener { url, _, _, _, _ ->
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        })
        requireView().findViewById<SchoolWebView>(R.id.webview).setWebChromeClient(MyWebChromeClient())
        // This sets the pixel format of the whole activity window, not only this fragment's views.
        activity?.window?.setFormat(PixelFormat.TRANSLUCENT)
    }

    override fun onResume() {
        super.onResume()
        // WebView.pauseTimers and resumeTimers act on every WebView in the process, so each
        // onPause must be matched by this resume.
        requireView().findViewById<SchoolWebView>(R.id.webview).onResume()
        requireView().findViewById<SchoolWebView>(R.id.webview).resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<SchoolWebView>(R.id.webview).onPause()
        requireView().findViewById<SchoolWebView>(R.id.webview).pauseTimers()
    }

    override fun onDestroyView() {
        // requireView throws if the fragment has no view; findViewById returns null only when the
        // id is missing from the inflated layout.
        if(requireView().findViewById<SchoolWebView>(R.id.webview)!=null){
            requireView().findViewById<SchoolWebView>(R.id.webview).clean(requireView().findViewById(R.id.webview_layout))
        }
        if(requireView().findViewById<IjkVideoView>(R.id.live_video)!=null){
            requireView().findViewById<IjkVideoView>(R.id.live_video).stopPlayback()
            requireView().findViewById<IjkVideoView>(R.id.live_video).release(true)
        }
        // Ends the native profiling started in beforeInit.
        IjkMediaPlayer.native_profileEnd()
        super.onDestroyView()
    }

    private inner class MyWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Anything below exactly 100 keeps the loading overlay visible, so it reappears
            // whenever a new page starts loading.
            if (newProgress == 100) {
                requireView().findViewById<RelativeLayout>(R.id.animation_layout).visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.animation_layout).visibility = View.VISIBLE
            }
        }

        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            //强制横屏，禁止竖屏
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            requireView().findViewById<SchoolWebView>(R.id.webview).visibility=View.INVISIBLE
            // A second full-screen request while one is showing is declined by telling its
            // callback the view is already hidden, and nothing is added.
            if (xCustomView != null) {
                callback?.onCustomViewHidden()
                return
            }
            requireView().findViewById<FrameLayout>(R.id.video_fullView).addView(view)
            xCustomView = view
            xCustomViewCallback = callback
            requireView().findViewById<FrameLayout>(R.id.video_fullView).visibility = View.VISIBLE
        }

        override fun onHideCustomView() {
            //竖屏显示
            if (xCustomView == null) return
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            xCustomView?.visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.video_fullView).removeView(xCustomView)
            xCustomView = null
            requireView().findViewById<FrameLayout>(R.id.video_fullView).visibility = View.GONE
            // The WebView is told the custom view is gone only after it has been detached and the
            // container hidden.
            xCustomViewCallback?.onCustomViewHidden()
            requireView().findViewById<SchoolWebView>(R.id.webview).visibility=View.VISIBLE
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // Passes messages straight to the default handling.
            return super.onConsoleMessage(consoleMessage)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // Page titles replace the edu_resource title set in init.
            requireView().findViewById<TitleView>(R.id.web_title).setTitle(title)
        }
    }

    override fun setTitleBarVisible(
            cmdSeq: String?,
            isVisible: Boolean?,
            callback: IAsyncComplete<FunctionResult?>?
    ) {
        // A null or false isVisible hides the bar with GONE, so it stops taking up layout space.
        requireView().findViewById<TitleView>(R.id.web_title).setVisibility(if(isVisible==true) View.VISIBLE else View.GONE)
        callback?.onComplete(FunctionResult(0, ""))
    }

    override fun setTitleBarVisibleV2(
            cmdSeq: String?,
            isVisible: Boolean?,
            callback: IAsyncComplete<FunctionResult?>?
    ) {
        // Unlike setTitleBarVisible, this also hides or shows the status bar placeholder along
        // with the title.
        val visibility = if(isVisible==true) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.statusbar).setVisibility(visibility)
        requireView().findViewById<TitleView>(R.id.web_title).setVisibility(visibility)
        callback?.onComplete(FunctionResult(0, ""))
    }

    override fun setTitleBarText(
            cmdSeq: String?,
            title: String?,
            callback: IAsyncComplete<FunctionResult?>?
    ) {
        requireView().findViewById<TitleView>(R.id.web_title).setTitle(title)
        callback?.onComplete(FunctionResult(0))
    }

    override fun close(cmdSeq: String?) {
        // cmdSeq is ignored and no result is reported back to the page.
        hostController?.backHome()
    }

    override fun playLiveVideo(
            cmdSeq: String?,
            uri: String?,
            callback: IAsyncComplete<FunctionResult?>?
    ) {
        requireView().findViewById<IjkVideoView>(R.id.live_video).setVisibility(View.VISIBLE)
        requireView().findViewById<IjkVideoView>(R.id.live_video).setVideoURI(Uri.parse(uri))
        val screenWidth = ScreenUtil.getScreenWidth(activity)
        val layoutParams = requireView().findViewById<IjkVideoView>(R.id.live_video).getLayoutParams() as RelativeLayout.LayoutParams
        // The player is sized from the screen width with a 4:3 aspect ratio. For a 1080 px screen:
        // width 324, height 243, and topMargin uses integer division, 1080/320 = 3, so 3*50+2 =
        // 152.
        layoutParams.width = (screenWidth * 0.3).toInt()
        layoutParams.height = (layoutParams.width * 0.75).toInt()
        layoutParams.topMargin = screenWidth/320*50+2
        requireView().findViewById<IjkVideoView>(R.id.live_video).requestFocus()
        requireView().findViewById<IjkVideoView>(R.id.live_video).start()
        // Success is reported right after start() is called, without waiting for playback to
        // begin.
        callback?.onComplete(FunctionResult(0))
    }

    override fun playVOB(cmdSeq: String?, url: String?, callback: IAsyncComplete<FunctionResult?>?) {
        // The URL is converted by AttachHelper.getMp4Url and then handed to IntentUtil.playVideo;
        // the callback then reports 0 at once.
        var url= AttachHelper.getMp4Url(url)
        IntentUtil.playVideo(context, url)
        callback?.onComplete(FunctionResult(0))
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_edu_resource
    }

    /**
     * The visibility hooks from FragmentBase are left empty here; the web view is paused and
     * resumed only through onPause and onResume.
     */
    override fun onFirstUserInVisible() { }

    override fun onFirstUserVisible() { }

    override fun onUserInvisible() { }

    override fun onUserVisible() { }
}
