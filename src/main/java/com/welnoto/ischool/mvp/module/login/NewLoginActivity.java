/*
 * Login screen that implements the view side of LoginContract and routes the user after login. On
 * a first launch it shows a 3-second splash dialog. Then it either opens the guide screen after 2
 * s, for an introduce version code below 73, or tries auto-login when the splash closes.
 * Auto-login needs a saved username and a non-empty SSO token. Manual login first requires the
 * privacy agreement toggle, then validates the fields and hands off to LoginPresenter. The
 * presenter calls back into showLoading, loginError, showUpdateDialog, check2WhichActivity,
 * toHomeActivity and toNoticeActivity. When App.isShowAdH5() is true, the last two send a
 * broadcast instead of starting an activity.
 */
package com.welnoto.ischool.mvp.module.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivatedNoticeActivity;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.GuideActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.biz.StateManager;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.FlavorConfigKt;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.mvp.module.password.SetPasswordActivity;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.DownloadFile;
import com.welnoto.ischool.util.IMMLeaks;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.StatusBarHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.Tools;
import com.welnoto.ischool.util.UpdateUtil;
import com.welnoto.ischool.util.Utils;
import com.welnoto.ischool.util.ViewUtil;
import com.welnoto.ischool.util.richtext.RichTextMovementMethod;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.IndexDialog;
import com.welnoto.ischool.view.PrivacyDialog;

import java.util.HashMap;

public class NewLoginActivity extends ActivityBase implements LoginContract.View {
    /**
     * Boolean extra; when absent, the screen treats the launch as a first launch and shows the
     * splash.
     */
    public static final String IS_FIRST_IN = "com.welnoto.ischool.mvp.module.login.NewLoginActivity.IS_FIRST_IN";
    public static final String IS_TO_HOME = "com.welnoto.ischool.mvp.module.login.NewLoginActivity.IS_TO_HOME";
    /**
     * Broadcast action sent on success instead of starting a screen when App.isShowAdH5() is true.
     * The IS_TO_HOME extra tells the receiver whether home or the notice was chosen.
     */
    public static final String AD_CLICK_ACTION = "com.welnoto.ischool.mvp.module.login.NewLoginActivity.AD_CLICK_ACTION";
    private static final int REQUEST_CODE = 1024;
    public static final int EXTRA_CODE_START_GUIDE_RESULT = 100;
    public static final int RESULT_CODE_RESET_PASSWORD = 1001;
    /**
     * Server result code that, in the isCMHSCHOOL() build only, sends the user straight to
     * password reset after a failed login.
     */
    private static final int ERRNO_CMH_PWD = 23;

    private boolean isFirstShow = true;
    private LoginPresenter mPresenter;
    /**
     * True only while a login started by autoLogin is in progress. loginError and cancelAsyncTask
     * reset it to false.
     */
    private boolean isAutoLogin = false;
    private boolean canLogin = false;
    private IndexDialog splashDialog;
    private IndexDialog mIndexDialog;
    /**
     * Posts the delayed guide launch; onDestroy removes all its callbacks so the launch cannot
     * fire after the screen is gone.
     */
    private final Handler mHandler = new Handler();
    @BindView(R.id.edit_username)
    EditText mEditUsername;
    @BindView(R.id.edit_password)
    EditText mEditPassword;
    @BindView(R.id.no_account_tips)
    TextView mTvNoAccount;
    @BindView(R.id.btn_registered)
    TextView mTvRegistered;
    @BindView(R.id.btn_tips_agree)
    IconTextView mTvAgree;
    @BindView(R.id.btn_tips)
    TextView mTvTips;

    @Override
    protected int getContentViewLayoutID() {
        return ResourceHelper.getLayoutId(R.layout.activity_login_new, false);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        StateManager.setLoginViewVisibled(true);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Utils.hide9Tips();
        mPresenter = new LoginPresenter(this);
        // Starts the presenter's 3-second timer now, so the minimum wait before navigation is
        // counted from screen creation, not from the login request.
        mPresenter.subscribe();
        mIndexDialog = new IndexDialog(this);
        viewInit();
        flavorInit();
        Intent intent = getIntent();
        if (intent != null) {
            isFirstShow = intent.getBooleanExtra(IS_FIRST_IN, true);
        }
        if (!RuntimeConfig.getInstance().getBeforeLoginInited()) {
            RuntimeConfig.getInstance()
                    .setBeforeLoginInited(true);
        }
        if (isFirstShow) {
            splashDialog = new IndexDialog(this);
            splashDialog.show();
            splashDialog.delayDismiss(3 * 1000);
            int lastIntroduceVersionCode = AppConfig.getInstance()
                    .getLastIntroduceVersionCode();
            // Versions below 73 see the guide 2 s after the splash appears, and auto-login is not
            // attempted on this path. When the guide returns, onActivityResult shows the privacy
            // dialog.
            if (lastIntroduceVersionCode < 73) {
                mHandler
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                IntentUtil.newIntentForResult(NewLoginActivity.this,
                                        GuideActivity.class,
                                        EXTRA_CODE_START_GUIDE_RESULT);
                            }
                        }, 2000);
            } else {
                // Auto-login waits for the splash to close, whether after its 3-second delay or
                // earlier through showLoading.
                splashDialog.setOnDismissListener(dialog -> autoLogin());
            }
        } else {
            autoLogin();
        }
    }

    /**
     * Returns early without a saved username, and again without an SSO token (the username is
     * still filled in). The "******" text is display only; the login call itself is made with an
     * empty password.
     */
    private void autoLogin() {
        String name = AppConfig.getInstance()
                .getLastLoginUserName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        mEditUsername.setText(name);
        ViewUtil.setCursorLocation(mEditUsername);
        if (TextUtils.isEmpty(AppConfig.getInstance()
                .getSSOToken())) {
            return;
        }
        mEditPassword.setText("******");
        ViewUtil.setCursorLocation(mEditPassword);
        isAutoLogin = true;
        startLogin(name, "");
    }

    @Override
    protected void clickOK() {
        super.clickOK();
        // Opens this app's system settings page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void startLogin(String username, String password) {
        mPresenter.loginAsync(username, password);
    }

    @Override
    protected int setStatusBarColor() {
        StatusBarHelper.MIUISetStatusBarLightMode(getWindow(), true);
        StatusBarHelper.FlymeSetStatusBarLightMode(getWindow(), true);
        StatusBarHelper.SetStatusBarLightMode6(this);
        return getResourceColor(R.color.main_bg_color);
    }

    @OnClick({R.id.btn_forgot_pwd, R.id.btn_login, R.id.btn_registered})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_forgot_pwd:
                String username = mEditUsername.getText()
                        .toString();
                SetPasswordActivity.Companion.startForResult(this,
                        RESULT_CODE_RESET_PASSWORD,
                        username,
                        SetPasswordActivity.Source.FORGET);
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_registered:
                HashMap<String, Object> params = new HashMap<>();
                params.put("title", ResourceHelper.getString(R.string.registered));
                // Opens the registration page through the scheme parser, with the registered
                // string as the page title.
                SchemeParserManager.showScheme(this, "http://portal.example/app/hd_2/toAdd", params);
                break;
        }
    }

    private void login() {
        // Login is refused while getPrivacyDisplay() is true; the agree toggle in viewInit flips
        // this flag.
        if (AppConfig.getInstance()
                .getPrivacyDisplay()) {
            ToastyUtil.showWarning(getString(R.string.privacy_confirm_tip));
            return;
        }
        String username = mEditUsername.getText()
                .toString()
                .trim();
        String password = mEditPassword.getText()
                .toString()
                .trim();
        // Both trimmed fields must be non-empty. Then a username longer than 20 characters is
        // rejected; for example, a 21-character entry shows the error and no request is made.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            if (username.length() > 20) {
                showError("请输入正确的账号或手机号码");
                return;
            }
            startLogin(username, password);
        } else {
            showError("喂喂，帐号密码没输完就想进去？");
        }
    }

    @Override
    public void showLoading() {
        showLoading(this);
        // Closing the splash here also fires its dismiss listener. On the auto-login path that
        // listener is autoLogin itself, already running, so it is normally closed by then.
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
        }
        if (isAutoLogin && canLogin) {
            mIndexDialog.show();
        }
    }

    @Override
    protected void cancelAsyncTask() {
        super.cancelAsyncTask();
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
        isAutoLogin = false;
    }

    @Override
    public void loginError(String msg, int errorCode) {
        // A failed login clears and saves the SSO token, so the next launch will not auto-login
        // with it.
        ToastyUtil.showError(msg);
        hideLoading();
        AppConfig instance = AppConfig.getInstance();
        instance.setSSOToken("");
        instance.save();
        // Removes the masked placeholder so the user can type a real password.
        if (isAutoLogin) {
            mEditPassword.setText("");
        }
        isAutoLogin = false;
        if (ProjectVersion.isCMHSCHOOL() && errorCode == ERRNO_CMH_PWD) {
            String username = mEditUsername.getText()
                    .toString();
            SetPasswordActivity.Companion.startForResult(this,
                    RESULT_CODE_RESET_PASSWORD,
                    username,
                    SetPasswordActivity.Source.FORGET);
        }
    }

    @Override
    public void hideLoading() {
        stopLoading();
        // The index dialog only lingers for auto-login, closing 1 s after loading ends.
        if (isAutoLogin) {
            if (mIndexDialog != null && mIndexDialog.isShowing()) {
                mIndexDialog.delayDismiss(1000);
            }
        }
    }

    @Override
    public void showError(String msg) {
        ToastyUtil.showError(msg);
    }


    /**
     * Cancelling the update dialog resumes the normal path by fetching groups; otherwise
     * navigation stays with the update dialog.
     */
    @Override
    public void showUpdateDialog(final String username) {
        UpdateUtil.showUpDateDialog(AppService.getInstance()
                .getCurrentUser().update, this, false, new DownloadFile.CancelListenter() {
            @Override
            public void cancel() {
                mPresenter.getGroupListAsync(username);
            }
        });
    }

    @Override
    public void toHomeActivity() {
        // With the ad page showing, success is reported by broadcast rather than by opening the
        // home class.
        if (!App.getInstance()
                .isShowAdH5()) {
            IntentUtil.newIntent(this, FlavorConfigKt.getHomeClass());
        } else {
            sendSuccessBroadcast(true);
        }
        hideLoading();
        // finish() is also called directly below, so the screen closes without waiting for the
        // dialog's delayed dismiss.
        mIndexDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                NewLoginActivity.this.finish();
            }
        });
        finish();
    }

    private void sendSuccessBroadcast(boolean isToHome) {
        final Intent intent = new Intent();
        intent.setAction(AD_CLICK_ACTION);
        intent.putExtra(IS_TO_HOME, isToHome);
        BroadcastUtil.sendBroadcast(intent);
    }

    @Override
    public void toNoticeActivity() {
        if (!App.getInstance()
                .isShowAdH5()) {
            IntentUtil.newIntent(this, ActivatedNoticeActivity.class);
        } else {
            sendSuccessBroadcast(false);
        }
        hideLoading();
        mIndexDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                NewLoginActivity.this.finish();
            }
        });
        finish();
    }

    @Override
    public void check2WhichActivity(String username) {
        // Does nothing once onDestroy has cleared mPresenter, so late callbacks cannot navigate
        // away from a destroyed screen.
        if (mPresenter != null) {
            mPresenter.checkActivatedNotice(username);
        }
    }

    @Override
    protected void onDestroy() {
        UpdateUtil.dismissUpDateDialog();
        if (mIndexDialog != null && mIndexDialog.isShowing()) {
            mIndexDialog.dismiss();
        }
        // Drops the pending guide launch if the screen closes within the first 2 s.
        mHandler.removeCallbacksAndMessages(null);
        if (splashDialog != null && splashDialog.isShowing()) {
            // The listener is removed before dismissing, so closing the splash here cannot start
            // autoLogin on a destroyed screen.
            splashDialog.setOnDismissListener(null);
            splashDialog.dismiss();
        }
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        IMMLeaks.fixFocusedViewLeak(App.getInstance());
        StateManager.setLoginViewVisibled(false);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case EXTRA_CODE_START_GUIDE_RESULT:
                // Runs whenever the guide returns, whatever its result code.
                new PrivacyDialog(this).show();
                break;
            case RESULT_CODE_RESET_PASSWORD:
                // Success needs RESULT_OK and a non-null result Intent. The returned mobile
                // replaces the username only when non-empty, and the password field then takes
                // focus.
                boolean success = resultCode == Activity.RESULT_OK & data != null;
                if (success) {
                    String mobile = data.getStringExtra("set_password.mobile");
                    if (!TextUtils.isEmpty(mobile)) {
                        mEditUsername.setText(mobile);
                    }
                    mEditPassword.setFocusable(true);
                    mEditPassword.setFocusableInTouchMode(true);
                    mEditPassword.requestFocus();
                }
                break;
            default:
                break;
        }
    }

    private void flavorInit() {
        setTag();
    }

    private void viewInit() {
        // Builds markup with two [uri=...] links, agreement and statement, each preceded by its
        // own tip text. Ubb.fromUbb turns this into a Spanned in the main colour, and
        // RichTextMovementMethod makes the links clickable.
        String s = ResourceHelper.getString(R.string.login_tip1) + "[uri=" + Tools.getWebViewUrl("/deploy/html/agreement") + "]" + ResourceHelper.getString(R.string.login_tip2) + "[/uri]";
        StringBuilder stringBuilder = new StringBuilder(s);
        String s1 = ResourceHelper.getString(R.string.login_tip3) + "[uri=" + Tools.getWebViewUrl("/deploy/html/statement") + "]" + ResourceHelper.getString(R.string.login_tip4) + "[/uri]";
        stringBuilder.append(s1);

        Spanned span = Ubb.fromUbb(stringBuilder.toString(), true, Integer.MAX_VALUE, R.color.main_color);

        mTvTips.setMovementMethod(RichTextMovementMethod.getInstance());
        mTvTips.setText(span);
        updatePrivacyAgree();
        // Each tap flips the stored privacy flag, then the icon is redrawn from the new value.
        mTvAgree.setOnClickListener(v -> {
            boolean privacyDisplayRead = AppConfig.getInstance()
                    .getPrivacyDisplay();
            AppConfig.getInstance()
                    .setPrivacyDisplay(!privacyDisplayRead);
            updatePrivacyAgree();
        });
    }

    private void updatePrivacyAgree() {
        // While the flag is true (login blocked), one icon is shown; otherwise the agree icon is
        // shown.
        if (AppConfig.getInstance()
                .getPrivacyDisplay()) {
            mTvAgree.setText(R.string.icon_login03);
        } else {
            mTvAgree.setText(R.string.icon_rightt);
        }
    }

    private void setTag() {
        // Only the isCMHSCHOOL() and isZYSCHOOL() builds show a role tag, with text and background
        // chosen for the teacher or parent build. Other builds leave the tag view as laid out.
        if (ProjectVersion.isCMHSCHOOL() || ProjectVersion.isZYSCHOOL()) {
            TextView tvTag = findViewById(R.id.tag);
            if (ProjectVersion.isTeacher()) {
                tvTag.setText("教师");
                tvTag.setBackground(getResourceDrawable(R.drawable.tag_teacher_bg));
            } else if (ProjectVersion.isParent()) {
                tvTag.setText("家长");
                tvTag.setBackground(getResourceDrawable(R.drawable.tag_parent_bg));
            }
        }
    }

    private void setRegistered() {
        // The registration link and its tip are visible only in the isCMHSCHOOL() parent build.
        if (ProjectVersion.isCMHSCHOOL() && ProjectVersion.isParent()) {
            mTvRegistered.setVisibility(View.VISIBLE);
            mTvNoAccount.setVisibility(View.VISIBLE);
        } else {
            mTvRegistered.setVisibility(View.GONE);
            mTvNoAccount.setVisibility(View.GONE);
        }
    }
}
