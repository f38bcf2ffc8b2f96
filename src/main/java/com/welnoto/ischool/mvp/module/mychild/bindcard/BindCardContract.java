/*
 * Declares the two views of photo collection. BindCardView is driven by BindCardPresenterImpl and
 * receives the saved images and the biopsy flag. BindCardEndView is driven by
 * BindCardEndPresenterImpl, which wraps each upload between showSwipeLoading and hideSwipeLoading.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import com.welnoto.ischool.model.IdentifyImageList;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

/**
 * 图像采集：BindCardView 显示已采集的照片，BindCardEndView 上传拍好的照片
 */
public interface BindCardContract {

    interface BindCardView extends BaseView {
        void detectFaceSuccess();

        /** 拍照前是否先做活体检测 */
        void needBiopsy(boolean needed);

        void showSwipeLoading();

        void hideSwipeLoading();

        void showError(String msg);

        void updateImage(List<IdentifyImageList.IdentifyImageModel> data);
    }

    interface BindCardEndView extends BaseView {
        void detectFaceSuccess();

        void showError(String msg);

        void showSwipeLoading();

        void hideSwipeLoading();

        void setIdentifyImageSuccess();
    }
}
