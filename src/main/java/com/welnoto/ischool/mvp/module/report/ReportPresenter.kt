/*
 * Sends a report for an item id with its reason text through AppService and turns the reply into a
 * view callback. A resultCode of 0 means success. Any other code, or a null result, shows the
 * server message, and a transport error shows a fixed retry message. unSubscribe cancels the
 * pending request through the stored handle.
 */
package com.welnoto.ischool.mvp.module.report

import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult

class ReportPresenter constructor(private val view:ReportContract.View) : ReportContract.Presenter {

    private var asyncStub: IAsyncResult? = null

    override fun subscribe() {
    }

    override fun unSubscribe() {
        asyncStub?.cancel()
    }

    override fun report(id: Long, content: String) {
        asyncStub = AppService.getInstance().report(id,content,object : AsyncCallbackWrapper<ApiResult>(){
            override fun onComplete(result: ApiResult?) {
                if (result != null && result.resultCode == 0) {
                    view.reportSuccess()
                }else {
                    view.reportFailed("举报失败: ${result?.resultMsg}")
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.reportFailed("举报失败，请稍后再试")
            }
        })
    }

}
