/*
 * Fetches a group's apps for the edit screen and saves the user's chosen list as ids. Each request
 * replaces asyncStub, so unSubscribe cancels only the latest one.
 */
package com.welnoto.ischool.mvp.module.solsano_home.home.edit

import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.model.NewMenuModel

class AppEditPresenter(val view: AppEditContract.View) : AppEditContract.Presenter {


    private var asyncStub: IAsyncResult? = null

    override fun subscribe() {

    }

    override fun unSubscribe() {
        asyncStub?.cancel()
    }

    override fun getApps(gid: Long) {
        asyncStub = AppService.getInstance().getMyAppObjectAsync(gid, 0,
                object : AsyncCallbackWrapper<ApiDataResult<List<NewMenuModel>>?>() {
                    override fun onComplete(result: ApiDataResult<List<NewMenuModel>>?) {
                        // Null or empty data leaves the grid empty and shows no error.
                        if (result != null && !result.data.isNullOrEmpty()) {
                            view.setApps(result.data)
                        }
                    }
                })
    }

    override fun editApps(apps: List<NewMenuModel.NewMenuItem>) {
        // Only the ids are sent, in list order. A resultCode of 0 means success. Any other code,
        // or a null result, shows resultMsg, which prints as "null" when result is null.
        asyncStub = AppService.getInstance().setMyAppObjectAsync(apps.asSequence().map { it.id }.toList(), object : IAsyncCallback<ApiResult?> {
            override fun onComplete(result: ApiResult?) {
                if (result != null && result.resultCode == 0) {
                    view.editFinish()
                } else {
                    view.showError("应用编辑失败：${result?.resultMsg}")
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.showError("应用编辑失败，请稍后重试")
            }
        })
    }
}
