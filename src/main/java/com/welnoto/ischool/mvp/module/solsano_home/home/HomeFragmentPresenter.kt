/*
 * Loads the home screen's data and pushes it to the view. Recent chats and unread uids come from
 * the current user's local database. Menus, the banner and the welcome ad come from AppService.
 * getMenus starts the banner and welcome-ad requests before the menu request. The welcome ad is
 * not shown here: its image is downloaded, written to external storage and recorded in CacheUtil.
 */
package com.welnoto.ischool.mvp.module.solsano_home.home

import android.graphics.Bitmap
import android.os.Environment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.welnoto.ischool.App
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.db.UserDbService
import com.welnoto.ischool.im.model.RecentContact
import com.welnoto.ischool.model.NewAdModel
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.util.AttachHelper
import com.welnoto.ischool.util.CacheUtil
import com.welnoto.ischool.util.FileUtils
import com.welnoto.ischool.util.ToastyUtil
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class HomeFragmentPresenter(private val view: HomeFragmentContract.View) :
        HomeFragmentContract.Presenter {

    /**
     * Handle of the latest AppService request. Each request overwrites it, so after getMenus it
     * holds only the menu request, and unSubscribe cancels just that one.
     */
    private var asyncStub: IAsyncResult? = null

    override fun subscribe() {}

    override fun unSubscribe() {
        asyncStub?.cancel()
    }

    override fun getMessage() {
        // With no current user the safe call skips everything and the view is untouched. A null
        // result is dropped the same way.
        UserDbService.getCurrentUserInstance()?.getRecentContactListInMainPageAsync(
                object : AsyncCallbackWrapper<List<RecentContact>?>() {
                    override fun onComplete(result: List<RecentContact>?) {
                        if (result != null) {
                            view.setMessage(result)
                        }
                    }
                }, 200)
    }

    override fun getUnreadMessageUids() {
        UserDbService.getCurrentUserInstance()?.getRecentContactUnreadUidsAsync(
                object : AsyncCallbackWrapper<List<Long>?>() {
                    override fun onComplete(result: List<Long>?) {
                        if (result != null) {
                            view.setUnreadMessageUids(result)
                        }
                    }
                })
    }

    override fun getMenus(gid: Long) {
        getBanners(gid)
        getSplashAd(gid)
        asyncStub = AppService.getInstance().getMyAppObjectAsync(gid, 1, object : IAsyncCallback<ApiDataResult<List<NewMenuModel>>?> {
            // The swipe spinner is hidden on every outcome. Null data shows an error, while an
            // empty list is a valid answer: data = [] leads to setNoMenus, and data = null leads
            // to the error.
            override fun onComplete(result: ApiDataResult<List<NewMenuModel>>?) {
                view.hideSwipeLoading()
                if (result?.data != null) {
                    if (result.data.isEmpty()) {
                        view.setNoMenus()
                    } else {
                        view.setMenus(result.data)
                    }
                } else {
                    view.showError("没有获取到菜单信息!")
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.showError("没有获取到菜单信息：${error.error}")
                view.hideSwipeLoading()
            }
        })
    }

    private fun getBanners(gid: Long) {
        asyncStub = AppService.getInstance().getNewAdAsync("app_object_banner", gid, object : IAsyncCallback<ApiDataResult<List<NewAdModel>>?> {
            override fun onComplete(result: ApiDataResult<List<NewAdModel>>?) {
                // A null result, null data, an empty list and a request error all hide the banner.
                if (result != null && !(result.data.isNullOrEmpty())) {
                    view.setBanner(result.data)
                } else {
                    view.hideBanner()
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.hideBanner()
            }
        })
    }

    private fun getSplashAd(gid: Long) {
        asyncStub = AppService.getInstance().getNewAdAsync("welcome", gid, object : IAsyncCallback<ApiDataResult<List<NewAdModel>>?> {
            override fun onComplete(result: ApiDataResult<List<NewAdModel>>?) {
                if (result != null && !(result.data.isNullOrEmpty())) {
                    // Only the first ad is used. If its id matches the cached adId, it is already
                    // saved and nothing is downloaded.
                    val ad = result.data[0]
                    if (ad.id != CacheUtil.getInstance().adId) { // 有新的欢迎页！
                        ad.image = AttachHelper.getBigUrl(ad.image)
                        // The bitmap reaches saveFile only when Glide finishes loading it.
                        Glide.with(App.getAppContext())
                                .asBitmap()
                                .load(ad.image)
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                        saveFile(resource, ad)
                                    }
                                })
                    }
                } else {
                    // With no welcome ad on the server, every cached field is cleared. The old
                    // image file stays on disk.
                    with(CacheUtil.getInstance()) {
                        adImagePath = ""
                        adExpireTs = 0L
                        adId = 0L
                        adUrl = ""
                        adTitle = ""
                        save()
                    }
                }
            }

            // A failed request leaves the cached ad as it was.
            override fun onError(error: IAsyncCallback.ErrorInfo) {

            }
        })
    }

    /**
     * Writes the bitmap as welcome.jpg in a pictures folder on external storage, then records the
     * ad in CacheUtil.
     */
    internal fun saveFile(bitmap: Bitmap, ad: NewAdModel) {
        val dir = FileUtils.getFileBasePath() + "/pictures"
        val dcimFile = File(Environment.getExternalStorageDirectory(), dir)


        if (!dcimFile.exists()) {
            val isSuccess = dcimFile.mkdirs()

            // If the folder can't be made, a toast is shown and the cache stays untouched.
            if (!isSuccess) {
                ToastyUtil.showError("文件夹创建失败！")
                return
            }
        }

        val file = File(dcimFile, "welcome.jpg")
        val tmpFile = File(dcimFile, "welcome.jpg.tmp")
        // The JPEG goes to a .tmp file and is then renamed to welcome.jpg, and the cache is
        // updated only after the rename succeeds. The use block closes the stream even on error.
        try {
            FileOutputStream(tmpFile).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
            if (!tmpFile.renameTo(file)) throw IOException("rename failed")
            with(CacheUtil.getInstance()) {
                adImagePath = file.path
                adExpireTs = ad.offlineTime
                adId = ad.id
                adUrl = ad.url
                adTitle = ad.title
                save()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
}
