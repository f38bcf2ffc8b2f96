/*
 * Sends the push switch requests to AppService and turns each callback into a view call, guarded
 * by a subscribed flag that unSubscribe clears. A set request succeeds only when a result arrives
 * with resultCode 0. Anything else, including a null result or onError, calls setSwitchStatusFail
 * and shows an error toast. A read request reports the status only when the result and its data
 * are both present with code 0. Otherwise it only toasts, and the view keeps its current state.
 */
package com.welnoto.ischool.mvp.module.ischool.safeMoment

import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.model.SwitchStatusModel
import com.welnoto.ischool.util.ToastyUtil

class SafeMomentSettingsPresenter(
        private val view: SafeMomentSettingsContract.View) : SafeMomentSettingsContract.Presenter {
    /**
     * Starts true, so callbacks reach the view without subscribe being called. The error toasts
     * still show after unSubscribe.
     */
    private var subscribed = true

    override fun setSwitchStatus(deviceId: String, ischool: String) {
        AppService.getInstance().setSwitchStatus(deviceId, ischool, object : IAsyncCallback<ApiResult> {
            override fun onComplete(result: ApiResult?) {
                if (result != null && result.resultCode == 0) {
                    if (subscribed) view.setSwitchStatusSuccess()
                } else {
                    if (subscribed) view.setSwitchStatusFail()
                    ToastyUtil.showError("向服务器提交数据失败！")
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                if (subscribed) view.setSwitchStatusFail()
                ToastyUtil.showError("向服务器提交数据失败！")
            }
        })
    }

    override fun getSwitchStatus(deviceId: String) {
        AppService.getInstance().getSwitchStatus(deviceId, object : IAsyncCallback<ApiDataResult<SwitchStatusModel>>{
            override fun onComplete(result: ApiDataResult<SwitchStatusModel>?) {
                if ( result?.data != null && result.resultCode == 0){
                    if (subscribed) view.getSwitchStatusSuccess(result.data?.ischool)
                }else {
                    ToastyUtil.showError("获取状态信息失败！")
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                ToastyUtil.showError("获取状态信息失败！")
            }
        })
    }

    override fun subscribe() {
        subscribed = true
    }

    override fun unSubscribe() {
        subscribed = false
    }
}
