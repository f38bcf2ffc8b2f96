/*
 * Sends the typed password to AppService.setUserInfoAsync and maps the callback onto the view.
 * Result code 0 calls success, while any other code or a null result shows a formatted error, and
 * a transport error shows its message. The pending IAsyncResult is kept so unSubscribe can cancel
 * it.
 */
package com.welnoto.ischool.mvp.module.password

import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.util.ResourceHelper

class CheckPasswordPresenterImpl(val view: CheckPasswordContract.CheckPasswordView) : CheckPasswordContract.CheckPasswordPresenter {
    override fun subscribe() {

    }

    override fun unSubscribe() {
        asyncResult?.cancel()
    }

    private var asyncResult: IAsyncResult? = null

    override fun checkPWD(password: String) {
        // Each call overwrites asyncResult, so only the latest request can be cancelled.
        asyncResult = AppService.getInstance().setUserInfoAsync(
                "", "", password, "",
                null, "", "",
                object : IAsyncCallback<ApiResult?> {
                    override fun onError(error: IAsyncCallback.ErrorInfo?) {
                        // A null error or message gives an empty string, so showError still runs
                        // and clears the field.
                        val errM = error?.error?.message ?: ""
                        view.showError(errM)
                    }

                    override fun onComplete(result: ApiResult?) {
                        if (result?.resultCode == 0) {
                            view.success()
                        } else {
                            view.showError(ResourceHelper.getString(R.string.set_password_old_check_error, result?.resultMsg ?: ""))
                        }
                    }
                })
    }

}
