/*
 * Defines the calls between the school ethos release screen and its presenter. The presenter sends
 * a photo file with a school id for face recognition, and posts a topic with group id, text,
 * photo, award name and honor id. The view shows or hides loading and a recognition dialog, and is
 * told of recognition success or failure and of the new topic's id.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release;

import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.io.File;

/**
 * 校风发布：人脸识别后发布带照片的校风话题
 */
public interface SendSchoolManageContract {

    interface View extends BaseView {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void showFailedDialog();

        /** uids：识别到的人，逗号分隔 */
        void recognitionSuccess(String uids);

        void sendTopicSuccess(long topicId);

        void showFaceRecognitionDialog();

        void hideFaceRecognitionDialog();
    }

    interface Presenter extends BasePresenter {
        void getFaceRecognitionAsync(File file, String sid);

        void sendTopicAsync(long groupId, String content, File file, String awardName, long honorId);
    }
}
