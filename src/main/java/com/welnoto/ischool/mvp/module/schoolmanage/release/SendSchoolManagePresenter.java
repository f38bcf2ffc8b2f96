/*
 * Runs the two network flows of the send screen and reports results to the view. Face recognition
 * shows a dialog and starts a 20-second timer that races the request: whichever finishes first
 * hides the dialog, and a timeout cancels the request and shows the failure dialog. Sending
 * uploads one file and then creates the topic, with no attachments if the upload fails.
 * mIAsyncResult holds whichever request is in flight, so unSubscribe can cancel it along with the
 * timer.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release;

import android.os.CountDownTimer;

import com.google.gson.Gson;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.model.FaceIdentifyModel;
import com.welnoto.ischool.util.ToastyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SendSchoolManagePresenter implements SendSchoolManageContract.Presenter {

    private SendSchoolManageContract.View mView;
    private IAsyncResult mIAsyncResult;
    /**
     * Set only while a recognition is pending; its onFinish is the timeout path.
     */
    private TimeCount mTimeCount;

    public SendSchoolManagePresenter(SendSchoolManageContract.View view) {
        mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        // Cancels the pending request and the timer so neither calls back into a view that is
        // going away.
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount = null;
        }
    }

    /**
     * 人脸识别
     */
    @Override
    public void getFaceRecognitionAsync(File file, String ccSids) {
        mView.showFaceRecognitionDialog();
        // 20000 ms total; ticks come every 1000 ms but onTick does nothing, so only the timeout at
        // onFinish matters.
        mTimeCount = new TimeCount(20000, 1000);
        mTimeCount.start();
        mIAsyncResult = AppService.getInstance().getFaceRecognitionAsync(file, ccSids, new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                // Stops the timer so onFinish does not show a failure after a result has arrived.
                mTimeCount.cancel();
                mView.hideFaceRecognitionDialog();
                if (result != null) {
                    FaceIdentifyModel faceIdentifyModel = new Gson().fromJson(result.toString(), FaceIdentifyModel.class);
                    // A nonzero errno is shown as a failure dialog, not as a toast.
                    if (faceIdentifyModel.errno != 0) {
                        mView.showFailedDialog();
                        return;
                    }
                    List<FaceIdentifyModel.ItemBean> list = faceIdentifyModel.list;
                    // A valid response with no matches only shows an error toast;
                    // recognitionSuccess is not called.
                    if (list == null || list.size() == 0) {
                        ToastyUtil.showError("没有识别到匹配的人脸！");
                        return;
                    }
                    // Joins the matched uids with commas: uids 12 and 34 give "12,34," and
                    // deleteCharAt trims that to "12,34". The list is non-empty here, so there is
                    // always a trailing comma to remove.
                    StringBuilder sb = new StringBuilder();
                    for (FaceIdentifyModel.ItemBean bean : list) {
                        sb.append(bean.uid).append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    mView.recognitionSuccess(sb.toString());
                } else {
                    mView.showFailedDialog();
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                mTimeCount.cancel();
                mView.hideFaceRecognitionDialog();
                mView.showFailedDialog();
            }
        });
    }

    @Override
    public void sendTopicAsync(long groupId, String content, File file, String awardName, long honorId) {
        mView.showLoading();
        // The upload call takes a list, so the single file is wrapped in one.
        List<File> list = new ArrayList<>();
        list.add(file);
        mIAsyncResult = AppService.getInstance().uploadAttachAsync(list, new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {
            @Override
            public void onComplete(ApiDataResult<UploadAttachResult[]> result) {
                // Either branch goes on to create the topic; only a result with data carries
                // attachments.
                if (result != null && result.data != null) {//上传文件成功
                    createTopicAsync(groupId, content, result.data, awardName, honorId);
                } else {
                    createTopicAsync(groupId, content, null, awardName, honorId);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                // After the error toast the topic is still created, just without attachments.
                ToastyUtil.showError("上传图片失败:" + error.error.getMessage());
                createTopicAsync(groupId, content, null, awardName, honorId);
            }
        });
    }

    private class TimeCount extends CountDownTimer {

        /**
         * @param millisInFuture    倒计时的总数
         * @param countDownInterval 表示间隔的时间 如2000 ，那么没隔两秒会回调一次onTick()
         */
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Reached when 20 seconds pass with no callback: the request is cancelled so its late
            // result is ignored, and the user sees the failure dialog.
            mView.hideFaceRecognitionDialog();
            if (mIAsyncResult != null) {
                mIAsyncResult.cancel();
                mIAsyncResult = null;
            }
            mView.showFailedDialog();
        }
    }

    private void createTopicAsync(long groupId, String content, UploadAttachResult[] result, String awardName, long honorId) {
        // A missing upload result becomes an empty list, so the create call always gets a non-null
        // attachment list.
        List<UploadAttachResult> list = result != null ? Arrays.asList(result) : new ArrayList<>();
        // The create request is stored so unSubscribe() can cancel it, as the upload request
        // before it was.
        mIAsyncResult = AppService.getInstance().createTopicAsync(groupId, 55, 1L, "发校风管理",
                content,
                list,
                awardName,
                false,
                false,
                0L,
                honorId,
                new IAsyncCallback<ApiDataResult<CreateTopicResult>>() {
                    @Override
                    public void onComplete(ApiDataResult<CreateTopicResult> result) {
                        // The loading indicator is hidden before the result is checked, so it
                        // closes on success and failure alike.
                        mView.hideLoading();
                        // Success needs both non-null data and a resultCode of 0; the topic id
                        // from data goes to the view.
                        if (result != null && result.data != null && result.resultCode == 0) {
                            ToastyUtil.showSuccess("发布成功！");
                            mView.sendTopicSuccess(result.data.topicid);
                        } else {
                            if (result != null) {
                                ToastyUtil.showError("发送话题失败：" + result.resultMsg);
                            } else {
                                ToastyUtil.showError("发送话题失败,未知错误！");
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        // The error path also hides loading, after the toast.
                        ToastyUtil.showError("异常，发送话题失败：" + error.error.getMessage());
                        mView.hideLoading();
                    }
                });
    }

}
