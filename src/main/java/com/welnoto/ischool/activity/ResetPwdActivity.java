/*
 * Resets a password by SMS code. onClick checks the phone or account text, asks the server for a
 * reset SMS, keeps the returned id in smsId and starts a countdown thread that posts each
 * remaining second to handler, which relabels the code button and re-enables it at zero. The title
 * bar's right button runs resetPassword, which checks the two password fields and the code, then
 * sends smsId, code and new password; on success it returns the mobile and password to the caller
 * as the activity result and closes. timeFlag is shared by the countdown thread and onDestroy,
 * which clears it to end the countdown.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.ViewUtil;
import com.welnoto.ischool.view.TitleView;

public class ResetPwdActivity extends ActivityBase {

    /**
     * These keys serve both to read a prefilled mobile from the launching intent and to return
     * mobile and password in the result intent.
     */
    public static final String EXTRA_DATA_MOBILE = "EXTRA_DATA_Mobile";
    public static final String EXTRA_DATA_PASSWORD = "EXTRA_DATA_Password";
    /**
     * Set from the server's data when the SMS request succeeds; resetPassword puts "1" here if no
     * request has set it.
     */
    private String smsId;
    private String mUsername;
    private String mPwd1;
    private String mPwd2;
    private String mVercode;
    /**
     * Read by the countdown thread before every tick; false stops the loop at its next check.
     */
    private Boolean timeFlag = true;

    @BindView(R.id.reset_pwd_title)
    TitleView mTitleView;

    @BindView(R.id.reset_pwd_phone)
    EditText mEditPhone;

    @BindView(R.id.reset_pwd_vercode)
    EditText mEditCode;

    @BindView(R.id.reset_pwd_pwd1)
    EditText mEditPwd1;

    @BindView(R.id.reset_pwd_pwd2)
    EditText mEditPwd2;

    @BindView(R.id.reset_pwd_code)
    Button mBtnCode;

    private void showError(String message) {
        Toasty.error(this, message, Toast.LENGTH_SHORT, true).show();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mUsername = getIntent().getStringExtra(EXTRA_DATA_MOBILE);
        if (!TextUtils.isEmpty(mUsername)) {
            mEditPhone.setText(mUsername);
            ViewUtil.setCursorLocation(mEditPhone);
        }

        mTitleView.setTitle("重置密码");
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText("确定");
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });
    }


    private void resetPassword() {
        String code = mEditCode.getText().toString();
        String pwd = mEditPwd1.getText().toString();
        if (smsId == null) {
            smsId = "1";
        }
        // The checks run in this order: minimum length, match, code, maximum length. Accepted
        // passwords are 6 to 18 characters; a 5-character one stops here, while a 19-character
        // matching one reaches the check below and gets the same message.
        if (mEditPwd1.getText().length() < 6) {
            ToastyUtil.showError(ResourceHelper.getString(R.string.reset_password_toast_newpassword));
            return;
        }
        if (!mEditPwd1.getText().toString().equals(mEditPwd2.getText().toString())) {
            ToastyUtil.showError(ResourceHelper.getString(R.string.reset_password_toast_confirmpassword));
            // Selecting the first field's text lets the user retype it directly after a mismatch.
            mEditPwd1.selectAll();
            mEditPwd1.setFocusable(true);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastyUtil.showError(ResourceHelper.getString(R.string.reset_password_toast_identifyingcode));
            return;
        }
        if (!TextUtils.isEmpty(mEditPwd1.getText().toString()) && mEditPwd1.getText().toString().length() > 18) {
            ToastyUtil.showError(ResourceHelper.getString(R.string.reset_password_toast_newpassword));
            return;
        }

        showLoading(this);
        // The mobile is reread from the field at submit time, so the result carries what the field
        // holds now, not the value used for the SMS request.
        mUsername = mEditPhone.getText().toString();
        AppService.getInstance().resetPasswordAsync(smsId, code, pwd, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo error) {
                stopLoading();
                showError(ResourceHelper.getString(R.string.reset_password_failure, ""));
            }

            @Override
            public void onComplete(ApiResult result) {
                stopLoading();
                if (result.resultCode == 0) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DATA_MOBILE, mUsername);
                    // The password returned is the local copy read at the start of this method,
                    // not reread from the field.
                    intent.putExtra(EXTRA_DATA_PASSWORD, pwd);
                    setResult(RESULT_OK, intent);
                    Toasty.info(ResetPwdActivity.this, ResourceHelper.getString(R.string.reset_password_success, result.resultMsg), Toast.LENGTH_SHORT, true).show();
                    finish();
                } else {
                    Toasty.error(ResetPwdActivity.this, ResourceHelper.getString(R.string.reset_password_failure, result.resultMsg), Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_reset_pwd;
    }

    @OnClick(R.id.reset_pwd_code)
    public void onClick() {
        mUsername = mEditPhone.getText().toString().trim();
        // The trimmed text must be non-empty and at most 20 characters; an 11-digit phone number
        // passes, a 21-character entry gets the error toast.
        if (!TextUtils.isEmpty(mUsername) && (mUsername.length() <= 20)) {
            // The button stays disabled while the request is in flight; onError restores it with
            // the blue background.
            mBtnCode.setEnabled(false);
            AppService.getInstance().getResetPasswordSmsAsync(mUsername, new IAsyncCallback<ApiDataResult<String>>() {
                @Override
                public void onError(ErrorInfo error) {
                    mBtnCode.setEnabled(true);
                    mBtnCode.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.btn_circle_blue_5));
                }

                @Override
                public void onComplete(ApiDataResult<String> result) {
                    // The countdown starts on any completed response, including a non-zero result
                    // code, so the button stays disabled until the countdown ends either way.
                    timeFlag = true;
                    mBtnCode.setEnabled(false);
                    mBtnCode.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.btn_circle_gray_5));
                    new Thread() {
                        @Override
                        public void run() {
                            // Each pass sleeps a second and then posts i, so messages run from 120
                            // down to 0 over about 121 seconds, and the final 0 re-enables the
                            // button. An interrupt skips that tick's message and the loop goes on.
                            for (int i = 120; i >= 0; i--) {
                                if (timeFlag) {
                                    try {
                                        sleep(1000);
                                        Message msg = Message.obtain();
                                        msg.what = i;
                                        handler.sendMessage(msg);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }.start();

                    if (result.resultCode == 0) {
                        smsId = result.data;
                        ToastyUtil.showInfo("获取验证码成功！");
                    } else {
                        Toasty.error(ResetPwdActivity.this, ResourceHelper.getString(R.string.reset_password_get_identifyingcode_failure, result.resultMsg), Toast.LENGTH_SHORT, true).show();
                    }
                }
            });
        } else {
            Toasty.error(this, "请输入正确的账号或手机号码", Toast.LENGTH_SHORT, true).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown thread at its next check of the flag.
        timeFlag = false;
    }

    /**
     * 短信倒计时
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what > 0) {
                mBtnCode.setText(ResourceHelper.getString(R.string.reset_password_get_identifyingcode_time, msg.what));
            } else {
                mBtnCode.setEnabled(true);
                mBtnCode.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.btn_circle_blue_5));
                mBtnCode.setText(ResourceHelper.getString(R.string.reset_password_get_identifyingcode));
            }
        }
    };
}
