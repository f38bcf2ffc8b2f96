/*
 * Links the children screen with its presenter: getChild loads the list, and the view gets either
 * the children or a failure message.
 */
package com.welnoto.ischool.mvp.module.leavemsg

import com.welnoto.ischool.model.NewChildInfo
import com.welnoto.ischool.mvp.base.BasePresenter
import com.welnoto.ischool.mvp.base.BaseView

interface MyChildContract{

    interface MyChildView: BaseView{
        fun getChildSuccess(childList: List<NewChildInfo>)
        fun getChildFail(msg: String)
    }
    
    interface Presenter: BasePresenter{
        fun getChild()
    }
}
