/*
 * Loads the children list through AppService and forwards the answer to the view. resultCode 0
 * gives getChildSuccess with the data. Other codes or a null result give getChildFail with a
 * formatted message, and onError passes on the error's message.
 */
package com.welnoto.ischool.mvp.module.leavemsg

import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.model.NewChildInfo
import com.welnoto.ischool.util.ResourceHelper

class MyChildPresenter(val view: MyChildContract.MyChildView): MyChildContract.Presenter{

    /**
     * Only the latest request is kept, so unSubscribe cancels that one. An earlier call started by
     * a refresh is no longer held.
     */
    private var asyncResult: IAsyncResult? = null

    override fun subscribe() {

    }

    override fun unSubscribe() {
       asyncResult?.cancel()
    }

    override fun getChild() {
        asyncResult = AppService.getInstance().newGetChildInfoListAsync(1, object : IAsyncCallback<ApiDataResult<List<NewChildInfo>>>{
            override fun onComplete(result: ApiDataResult<List<NewChildInfo>>?) {
                if (result != null && result.resultCode == 0){
                    view.getChildSuccess(result.data)
                }else {
                    // A null result or message puts an empty string into the format.
                    view.getChildFail(ResourceHelper.getString(R.string.leave_msg_child_error, result?.resultMsg ?: ""))
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                view.getChildFail(error?.error?.message ?: "")
            }

        })
    }
}
