/*
 * Lists the calls a post composer's presenter can make on its view. They cover the upload result
 * as an array of attachment results or an error text, send success or failure, class and subject
 * lists or their empty states, loading, quit and warning dialogs, and a boolean hasVideo query
 * back to the view.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.model.TopicSubjectList;

import java.util.List;

/**
 * Contract between the new post composer and its presenter.
 */
public interface SendTopicContract {
    interface SendTopicView {
        void uploadFileSuccess(UploadAttachResult[] result);

        void upLoadFileError(String error);

        void sendTopicSuccess();

        void sendTopicError();

        void setNoClassData();

        void setClassData(List<ClassListModel.ClassModel> classModelList);

        void setNoSubData();

        void setSubData(List<TopicSubjectList.TopicSubject> subjectList);

        void showLoadingDialog();

        void hideLoadingDialog();

        void showQuitDialog();

        void showWarningDialog(String msg);

        boolean hasVideo();
    }
}
