/*
 * Checks the reset-password page without the shared base class: it starts its own backend, points
 * only the API address at it, and logs nobody in. The page is opened through the scheme registry
 * with a mobile number in the extras, asks the server for an SMS code, reads that code back from
 * the server, and saves a new password. Logging in as teacher2 with that password then proves the
 * reset reached the account of that number.
 */
package com.welnoto.ischool.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.scheme.SchemeParserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** The reset-password page, opened through the scheme registry, resets the password on the server. */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port.
        server = BackendServer.start(0);
        AppConfig.getInstance().setDeployApi("http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Up to 300 rounds, each sleeping 10 ms and moving the main looper's clock on by 100 ms.
     * Unlike the base class's until it never fails on its own: it just returns, and the next
     * assertion reports the failure.
     */
    private void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void pageResetsThePasswordBySms() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> extras = new HashMap<>();
        extras.put(ResetPwdActivity.EXTRA_DATA_MOBILE, "13800000002");
        // The query argument and the extras map both reach the page's intent: the argument inside
        // a CommandArgument, the mobile as its own extra.
        SchemeParserManager.showScheme(from, "ischool://page/ResetPwdActivity?from=menu", extras);
        Intent page = shadowOf(app).getNextStartedActivity();
        // getArg falls back to "" when the argument is absent.
        assertEquals("menu", ((CommandArgument) page.getSerializableExtra("command_argument")).getArg("from", ""));

        ResetPwdActivity a = Robolectric.buildActivity(ResetPwdActivity.class, page).setup().get();
        assertEquals("13800000002", ((EditText) a.findViewById(R.id.reset_pwd_phone)).getText().toString());
        a.findViewById(R.id.reset_pwd_code).performClick();
        // The toast text is the page's sign that the code request succeeded.
        waitFor(() -> "获取验证码成功！".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.reset_pwd_vercode)).setText(server.lastSmsCode("13800000002"));
        ((EditText) a.findViewById(R.id.reset_pwd_pwd1)).setText("fresh123");
        ((EditText) a.findViewById(R.id.reset_pwd_pwd2)).setText("fresh123");
        // The title bar's right button saves the new password.
        a.findViewById(R.id.title_right).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // -1 means no answer yet and -2 an error answer, so waitFor stops on either.
        int[] code = {-1};
        AppService.getInstance().loginAsync("teacher2", "fresh123", false, new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult r) { code[0] = r.resultCode; }

            @Override
            public void onError(ErrorInfo e) { code[0] = -2; }
        });
        waitFor(() -> code[0] != -1);
        assertEquals(0, code[0]);
    }
}
