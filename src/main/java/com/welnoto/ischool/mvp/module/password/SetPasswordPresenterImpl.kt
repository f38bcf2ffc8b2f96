/*
 * Checks the input, calls AppService asynchronously and reports each outcome to the view as a
 * success or fail callback. getSms gets the SMS id that the view must later pass back to
 * setPassword. Both requests store their handle in asyncResult, so unSubscribe cancels only
 * whichever request started last.
 */
package com.welnoto.ischool.mvp.module.password

import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.ApiResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.util.ResourceHelper

class SetPasswordPresenterImpl(val view:SetPasswordContract.SetPasswordView) : SetPasswordContract.SetPasswordPresenter {
    /**
     * Holds the most recent request handle from either getSms or setPassword; only that one can be
     * cancelled.
     */
    private var asyncResult:IAsyncResult?=null
    override fun unSubscribe() {
        asyncResult?.cancel()
    }

    override fun subscribe() {

    }

    override fun getSms(mobile: String) {
        // Accepts 1 to 20 characters with no format check, so a 21-digit number fails before any
        // network call.
        if(mobile.isEmpty()||mobile.length>20){
            view.setSmsIdFail(ResourceHelper.getString(R.string.set_password_mobile_error))
            return
        }
        asyncResult=AppService.getInstance().getResetPasswordSmsAsync(mobile,object : IAsyncCallback<ApiDataResult<String>> {
            override fun onComplete(result: ApiDataResult<String>?) {
                // A null result or any nonzero resultCode counts as failure, with the server
                // message (or an empty string) put into the text.
                if(result!=null&&result.resultCode==0){
                    view.setSmsIdSuccess(result.data)
                }else{
                    view.setSmsIdFail(ResourceHelper.getString(R.string.reset_password_get_identifyingcode_failure,result?.resultMsg?:""))
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                view.setSmsIdFail(error?.error?.message?:"")
            }

        })

    }

    override fun setPassword(smsId: String, smsCode: String, password: String, confirmPassword: String) {
        // The checks run in this order, so the first failing one picks the message: missing SMS
        // id, length outside 6..18 (e.g. "abc12" with 5 characters fails), mismatch with the
        // confirmation, then an empty code.
        if(smsId.isEmpty()){
            view.setPwdFail(ResourceHelper.getString(R.string.set_password_no_sms_id))
            return
        }
        if(password.length<6||password.length>18){
            view.setPwdFail(ResourceHelper.getString(R.string.reset_password_toast_newpassword))
            return
        }

        if(password!=confirmPassword){
            view.setPwdFail(ResourceHelper.getString(R.string.reset_password_toast_confirmpassword))
            return
        }

        if(smsCode.isEmpty()){
            view.setPwdFail(ResourceHelper.getString(R.string.reset_password_toast_identifyingcode))
            return
        }
        asyncResult= AppService.getInstance().resetPasswordAsync(smsId, smsCode, password,object : IAsyncCallback<ApiResult> {
            override fun onComplete(result: ApiResult?) {
                if(result!=null&&result.resultCode==0){
                    // On success the plain password is handed back to the view.
                    view.setPwdSuccess(password)
                }else{
                    view.setPwdFail(ResourceHelper.getString(R.string.set_password_error,result?.resultMsg?:""))
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                // Uses an empty message when the error or its cause is absent.
                view.setPwdFail(error?.error?.message?:"")
            }

        })
    }
}
