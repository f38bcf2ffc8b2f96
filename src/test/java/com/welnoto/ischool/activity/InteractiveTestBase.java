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

import androidx.core.content.FileProvider;

import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.scheme.SchemeParserManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import server.BackendServer;

/** The backend stand-in with the seed teacher logged in; class pages opened as the app opens them. */
public abstract class InteractiveTestBase {
    protected BackendServer server;
    protected String base;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        base = "http://127.0.0.1:" + server.getPort();
        // FileProvider keeps its roots for the process, and each test has storage folders of its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        AppConfig.getInstance().setDeployApi(base);
        AppConfig.getInstance().setDeployAtt(base);
        login("teacher", "teacher123");
    }

    /** Logs in afresh as the given user through the app's own service. */
    protected static void login(String name, String password) throws Exception {
        AppService.getInstance().setCurrentUser(null);
        UserConfig.resetInstance();
        ApiResult r = fetch(cb -> AppService.getInstance().loginAsync(name, password, false, cb));
        assertEquals(0, r.resultCode);
    }

    /** Runs an async service call and waits for its answer; an error answer fails the test. */
    protected static <T> T fetch(Consumer<IAsyncCallback<T>> call) throws Exception {
        Object[] out = new Object[1];
        call.accept(new IAsyncCallback<T>() {
            @Override
            public void onComplete(T result) {
                out[0] = result;
            }

            @Override
            public void onError(ErrorInfo error) {
                out[0] = new AssertionError(error.error);
            }
        });
        until(() -> out[0] != null);
        if (out[0] instanceof AssertionError) throw (AssertionError) out[0];
        @SuppressWarnings("unchecked") T t = (T) out[0];
        return t;
    }

    private final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    @After
    public void stopServer() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        AppService.getInstance().setCurrentUser(null);
        UserConfig.resetInstance();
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

    /** Starts the screen that an intent asks for. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent i) throws Exception {
        return (T) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    /** Runs the main looper, 10 ms of its clock a step, until cond holds (server answers come on worker threads), at most 10 s. */
    protected static void until(Callable<Boolean> cond) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !cond.call(); Thread.sleep(5)) {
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
