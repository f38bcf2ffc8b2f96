/*
 * Loads attendance records and hands them to a view through two callbacks. Both load methods call
 * AppService asynchronously with a fresh callback: a class's records for one day, which may be
 * looked up with an encrypted class id, or one student's records for one month. The callback sends
 * the list to showAttendance when resultCode is 0 and sends a message to showError otherwise.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.AttendanceSignInModel;

import java.util.List;

/**
 * 考勤记录：一个班一天的，或一个学生一个月的
 */
public class AttendanceDetailPresenter {

    /**
     * Implemented by both the activity and the fragment base screens; each one checks itself
     * whether it can still update its UI.
     */
    public interface View {
        void showAttendance(List<AttendanceSignInModel> list);

        void showError(String msg);
    }

    /**
     * Held for the presenter's whole life, so callbacks can reach the view after it has gone;
     * implementations guard with canUpdateUI.
     */
    private final View mView;

    public AttendanceDetailPresenter(View view) {
        mView = view;
    }

    /** date："yyyy-MM-dd"；isEncrypt：classSid 为校长查看的加密班级号 */
    public void loadClassDetailData(String classSid, String date, boolean isEncrypt) {
        AppService.getInstance().getAttendanceClassDetailAsync(classSid, date, isEncrypt, callback());
    }

    /** month："yyyy-MM" */
    public void loadStudentDetailData(long classId, long uid, String month) {
        AppService.getInstance().getAttendanceStudentDetailAsync(classId, uid, month, callback());
    }

    /**
     * A new callback is made for each request, with no tracking of requests already in flight.
     */
    private IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback() {
        return new IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>>() {
            @Override
            public void onComplete(ApiDataResult<List<AttendanceSignInModel>> result) {
                // 0 is the only success code; the list may be null, which the views show as empty.
                if (result.resultCode == 0) {
                    mView.showAttendance(result.data);
                } else {
                    mView.showError(result.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                // Transport failures show the exception's message after a fixed prefix.
                mView.showError("获取数据失败：" + error.error.getMessage());
            }
        };
    }
}
