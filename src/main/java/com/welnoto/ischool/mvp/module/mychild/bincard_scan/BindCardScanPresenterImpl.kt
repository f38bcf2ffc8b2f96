/*
 * Checks a card number's format, then asks AppService to register it for the given user and
 * school, and reports the outcome to the view. The pending IAsyncResult is kept so unSubscribe can
 * cancel it.
 */
package com.welnoto.ischool.mvp.module.mychild.bincard_scan

import com.welnoto.ischool.App
import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.util.ResourceHelper

class BindCardScanPresenterImpl(val view: BindCardScanContract.BindCardScanView) : BindCardScanContract.BindCardScanPresenter {
    companion object {
        //数字、大小写字母
        const val REG = "^[0-9A-Za-z]{10,12}$"
    }

    private var asyncResult: IAsyncResult? = null

    override fun subscribe() {

    }

    override fun setCard(uid: Long, sid: Long, number: String) {
        // A badly formatted number never reaches the server.
        if (!detectCard(number)) { //格式不正确
            view.showError(App.getAppContext().getString(R.string.bind_card_number_error))
            return
        }
        asyncResult = AppService.getInstance().setIschoolRegisterAvatarAsync(uid, sid, "", "", number, object : IAsyncCallback<ApiResult> {
            override fun onComplete(result: ApiResult?) {
                // A null result or any nonzero resultCode counts as failure, and resultMsg, or an
                // empty string, fills the error text.
                if (result == null || result.resultCode != 0) {
                    view.showError(ResourceHelper.getString(R.string.bind_card_error, result?.resultMsg ?: ""))
                } else {
                    view.setSuccess(number)
                }
            }

            override fun onError(errorInfo: IAsyncCallback.ErrorInfo?) {
                // An error without a message shows an empty string.
                view.showError(errorInfo?.error?.message ?: "")
            }
        })
    }


    override fun unSubscribe() {
        // Does nothing if setCard never started a request.
        asyncResult?.cancel()
    }

    /**
     * 验证10到12位数字或大小写字母
     */
    private fun detectCard(number: String): Boolean {
        return number.matches(REG.toRegex())
    }
}
