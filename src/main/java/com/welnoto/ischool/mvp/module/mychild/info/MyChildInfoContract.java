/*
 * Declares the callbacks MyChildInfoPresenter uses for details, the two modify results and errors,
 * plus the load dialog that is shown and hidden around its requests.
 */
package com.welnoto.ischool.mvp.module.mychild.info;

import com.welnoto.ischool.model.ChildInfoDetailModel;
import com.welnoto.ischool.mvp.base.BaseView;

public interface MyChildInfoContract {

    interface MyChildInfoView extends BaseView {
        void showError(String message);

        void getChildInfoDetailSuccess(ChildInfoDetailModel model);

        void showLoadDialog();

        void hideLoadDialog();

        void modifyAvatarSuccess();

        void modifyChildNameSuccess(String child_name);
    }
}
