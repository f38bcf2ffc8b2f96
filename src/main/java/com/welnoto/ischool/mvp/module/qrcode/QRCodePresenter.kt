/*
 * Loads a school's QR code and the school list from AppService and hands each outcome to the view.
 * Both requests store their cancel handle in the one asyncStub field, so a later call replaces the
 * earlier handle and unSubscribe cancels only the most recent request. Each reply ends in one view
 * callback, whether it is data, missing data, a server error or a transport error.
 */
package com.welnoto.ischool.mvp.module.qrcode

import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.model.QRCode
import com.welnoto.ischool.model.School

class QRCodePresenter constructor(private val view: QRCodeContract.View) : QRCodeContract.Presenter {

    /**
     * Handle of the latest request from getQRCode or getSchoolList. It stays null until one of
     * them runs, so unSubscribe does nothing before then.
     */
    private var asyncStub: IAsyncResult? = null

    override fun subscribe() {}

    override fun unSubscribe() {
        asyncStub?.cancel()
    }

    override fun getQRCode(schoolId: Long, expire: Int) {
        asyncStub = AppService.getInstance().getQRCode(schoolId, expire, object : AsyncCallbackWrapper<ApiDataResult<QRCode>>() {
            override fun onComplete(result: ApiDataResult<QRCode>?) {
                // A resultCode of 0 means success. Any other code, or a null result, shows
                // resultMsg instead, and Kotlin renders that as the text null when result itself
                // is null.
                if (result != null && result.resultCode == 0) {
                    if (result.data == null) {
                        view.getQRFaile("获取二维码失败!")
                        return
                    }
                    view.refreshQRCode(result.data)
                } else {
                    view.getQRFaile("获取二维码失败：${result?.resultMsg}")
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.getQRFaile("获取二维码失败!")
            }
        })
    }

    override fun getSchoolList() {
        asyncStub = AppService.getInstance().getSchoolListAsync(object : AsyncCallbackWrapper<ApiDataResult<List<School>>>() {
            override fun onComplete(result: ApiDataResult<List<School>>?) {
                if (result != null && result.resultCode == 0) {
                    if (result.data == null) {
                        view.getSchoolListFail("获取学校列表失败!")
                        return
                    }
                    // A list that is present but empty gets its own message and never reaches
                    // setSchoolList, so the view only receives lists with at least one school.
                    if (result.data.isEmpty()) {
                        view.getSchoolListFail("暂无学校")
                        return
                    }
                    view.setSchoolList(result.data)
                } else {
                    view.getSchoolListFail("获取学校列表失败：${result?.resultMsg}")
                }
            }

            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.getSchoolListFail("获取学校列表失败!")
            }
        })
    }

}
