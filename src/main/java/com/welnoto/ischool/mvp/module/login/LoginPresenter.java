/*
 * Drives the login flow for the login screen and decides which screen comes next. A 3-second
 * CountDownTimer starts in subscribe, and loginAsync runs a chain of callbacks: the login request,
 * then either the update dialog or the group list fetch, then a merge of the server groups into
 * the local user database. It ends by asking the view for check2WhichActivity, which comes back to
 * checkActivatedNotice. Navigation happens only once both the timer has finished and login has
 * finished, whichever comes last. The result is the home screen or, for an account that is not
 * activated, a notice screen shown at most once per seven-day window.
 */
package com.welnoto.ischool.mvp.module.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.CMAnalyticsKt;
import com.welnoto.ischool.App;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.db.DataSyncService;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.util.ContactsHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginPresenter implements LoginContract.Presenter {
    private LoginContract.View mView;
    /**
     * Holds the handle of whichever request started most recently. getGroupListAsync overwrites
     * the login handle, so unSubscribe cancels only the latest one.
     */
    private IAsyncResult mIAsyncResult;
    /**
     * Set after a successful login to the inverse of the user's activated flag.
     * jumpActivatedNotice reads it to choose between the notice screen and home.
     */
    private boolean activatedNotice = false;
    private TimeCount mTimeCount;
    /**
     * canJump and loginFinish form a two-way rendezvous. Whichever of the timer and
     * checkActivatedNotice runs second performs the jump. Neither flag is ever reset.
     */
    private boolean canJump = false;
    private boolean loginFinish = false;
    private String mUsername;

    LoginPresenter(LoginContract.View view) {
        mView = view;
    }

    @Override
    public void subscribe() {
        // Example: if login completes at 1.2 s, loginFinish is set but canJump is still false, so
        // onFinish at 3 s jumps. If login completes at 5 s, canJump is already true, so
        // checkActivatedNotice jumps at once.
        mTimeCount = new TimeCount(3000, 1000);
        mTimeCount.start();
    }

    @Override
    public void unSubscribe() {
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount = null;
        }
    }

    @Override
    public void loginAsync(final String username, String password) {
        // Kept because the timer's onFinish has no argument and needs the name to jump.
        mUsername = username;
        mView.showLoading();
        mIAsyncResult = AppService.getInstance()
                .loginAsync(username,
                        password,
                        AppConfig.getInstance()
                                .getUserIsFirstLogin(username),
                        new IAsyncCallback<ApiResult>() {
                            @Override
                            public void onError(final IAsyncCallback.ErrorInfo info) {
                                mView.loginError("登录失败：" + info.error.getMessage(), -1);
                            }

                            @Override
                            public void onComplete(ApiResult apiResult) {
                                if (apiResult != null) {
                                    if (apiResult.resultCode == 0) {
                                        CrashReport.setUserId(username);
                                        // Sets the after-login runtime flag only once; later
                                        // logins see it already true.
                                        if (!RuntimeConfig.getInstance().getAfterLoginInited()) {
                                            RuntimeConfig.getInstance().setAfterLoginInited(true);
                                        }
                                        ContactsHelper.syncContacts(null);
                                        AppConfig instance = AppConfig.getInstance();
                                        instance.setLastLoginUserName(username);
                                        instance.save();
                                        LoginUser currentUser = AppService.getInstance()
                                                .getCurrentUser();
                                        // Reads currentUser fields without a null check, relying
                                        // on a successful result having set the current user.
                                        CMAnalyticsKt.login(currentUser.mobile);
                                        activatedNotice = !currentUser.activated;
                                        // With an upgrade available, the group fetch is deferred;
                                        // the view calls getGroupListAsync itself when the update
                                        // dialog is cancelled.
                                        if (currentUser.update != null && currentUser.update.hasUpgrade()) {
                                            mView.showUpdateDialog(username);
                                        } else {
                                            getGroupListAsync(username);
                                        }
                                    } else {
                                        // The server's result code is passed through so the view
                                        // can react to specific codes.
                                        mView.loginError("登录失败：" + apiResult.resultMsg,
                                                apiResult.resultCode);
                                    }
                                } else {
                                    mView.loginError("登录失败,未知错误！", -1);
                                }
                            }
                        });

    }

    /**
     * Public because the activity calls it after the update dialog is cancelled. Both failure
     * paths still continue to check2WhichActivity, so a missing group list never blocks
     * navigation.
     */
    public void getGroupListAsync(final String username) {
        mIAsyncResult = AppService.getInstance()
                .getGroupListAsync(new IAsyncCallback<ApiDataResult<List<Group>>>() {
                    @Override
                    public void onError(ErrorInfo info) {
                        ToastyUtil.showWarning("没有获取到组数据");
                        mView.check2WhichActivity(username);
                    }

                    @Override
                    public void onComplete(ApiDataResult<List<Group>> listApiDataResult) {
                        if (listApiDataResult != null && listApiDataResult.data != null) {
                            List<Group> data = listApiDataResult.data;
                            saveGroupList(data, username);
                        } else {
                            ToastyUtil.showWarning("没有获取到组数据");
                            mView.check2WhichActivity(username);
                        }
                    }
                });
    }

    /**
     * Loads the locally stored groups and hands them with the server list to syncForFull. When
     * there is no current user database, or the local read fails, an empty list stands in for the
     * local side. Every path then continues to check2WhichActivity.
     */
    private void saveGroupList(final List<Group> data, final String username) {
        final UserDbService instance = UserDbService.getCurrentUserInstance();
        if (instance != null) {
            instance.getGroupListAsync(new IAsyncCallback<List<Group>>() {
                @Override
                public void onError(ErrorInfo info) {
                    DataSyncService.syncForFull(new ArrayList<>(), data, true,
                            UserDbService.getCurrentUserInstance(),
                            -1);
                    mView.check2WhichActivity(username);
                }

                @Override
                public void onComplete(List<Group> result) {
                    // UserDbService.getCurrentUserInstance() is looked up again here rather than
                    // reusing instance.
                    DataSyncService.syncForFull(result, data, true, UserDbService.getCurrentUserInstance(), -1);
                    mView.check2WhichActivity(username);
                }
            });
        } else {
            DataSyncService.syncForFull(new ArrayList<>(),
                    data,
                    true,
                    UserDbService.getCurrentUserInstance(),
                    -1);
            mView.check2WhichActivity(username);
        }
    }

    /**
     * Only onFinish matters; onTick is empty. The timer runs on the thread that started it.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Login already finished while the timer ran, so the timer performs the jump.
            if (loginFinish) {
                jumpActivatedNotice(mUsername);
            } else {
                canJump = true;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Called when the post-login work completes. It cancels the timer when jumping early so
     * onFinish cannot jump a second time.
     */
    void checkActivatedNotice(String username) {
        loginFinish = true;
        if (canJump) {
            if (mTimeCount != null) {
                mTimeCount.cancel();
            }
            jumpActivatedNotice(username);
        }
    }

    private void jumpActivatedNotice(String username) {
        if (activatedNotice) {
            // The "IS_DAY_FIRST_LOGIN" preferences store, per username, the time the notice was
            // last shown. A name with no entry reads as 0.
            SharedPreferences sharedPreferences = App.getInstance()
                    .getSharedPreferences("IS_DAY_FIRST_LOGIN", Context.MODE_PRIVATE);
            long time = sharedPreferences.getLong(username, 0);
            long now = System.currentTimeMillis();
            // The notice is shown and the timestamp refreshed only when
            // TimeUtils.is7DaysLater(time, now) is true; otherwise it goes straight home and the
            // stored time is left unchanged.
            if (!TimeUtils.is7DaysLater(time, now)) {
                mView.toHomeActivity();
                return;
            } else {
                sharedPreferences.edit()
                        .putLong(username, now)
                        .apply();
                mView.toNoticeActivity();
            }
        } else {
            mView.toHomeActivity();
        }
    }
}
