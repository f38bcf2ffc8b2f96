package com.welnoto.ischool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.scheme.SchemeParserManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import server.BackendServer;

/** The backend stand-in with the seed teacher logged in; class pages opened as the app opens them. */
public abstract class InteractiveTestBase {
    protected BackendServer server;
    protected String base;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        base = "http://127.0.0.1:" + server.getPort();
        AppConfig.getInstance().setDeployApi(base);
        AppConfig.getInstance().setDeployAtt(base);
        final int[] code = {-1};
        AppService.getInstance().loginAsync("teacher", "teacher123", false, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                code[0] = result.resultCode;
            }
        });
        until(() -> code[0] != -1);
        assertEquals(0, code[0]);
    }

    private final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    @After
    public void stopServer() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        server.stop();
    }

    /** Opens an ischool://page uri through the scheme system and starts the screen it asks for. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> openPage(String uri) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SchemeParserManager.showScheme(app, uri, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(uri, intent);
        ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        controller.windowFocusChanged(true);
        opened.add(controller);
        return controller;
    }

    /** Runs the main looper, 10 ms of its clock a step, until cond holds (server answers come on worker threads), at most 10 s. */
    protected static void until(BooleanSupplier cond) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !cond.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }

    /** The first view of the given type under root, or null. */
    protected static <V> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }
}
