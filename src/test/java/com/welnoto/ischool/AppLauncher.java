/*
 * Launches the app under Robolectric against a local backend server and prints what the first
 * screen shows. The server's URL is written into AppConfig and saved before the launcher activity
 * is built. The main looper is then drained so queued startup work runs, and the decor view's
 * visible TextViews are printed as an indented tree. main runs the same test through JUnitCore and
 * turns its outcome into the exit status.
 */
package com.welnoto.ischool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnoto.ischool.config.AppConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/**
 * "Starts the app": starts the backend stand-in on a free loopback port, points AppConfig's API
 * and domain settings at it, launches the manifest's LAUNCHER activity and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // Port 0 lets the system choose a free port, which getPort reads back.
        BackendServer server = BackendServer.start(0);
        String api = "http://127.0.0.1:" + server.getPort();
        AppConfig.getInstance().setDeployApi(api);
        AppConfig.getInstance().setDeployDomain("127.0.0.1");
        AppConfig.getInstance().save();
        System.out.println("=== backend stand-in on " + api + " ===");

        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity's class comes from the package manager's launch intent and is
        // loaded by name, hence the unchecked cast.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("=== " + context.getPackageName() + " launched " + cls.getName()
                + " (title: " + activity.getTitle() + ") ===");
        dump(activity.getWindow().getDecorView(), 0);
        System.out.println("=== end of screen ===");
        server.stop();
    }

    private static void dump(View v, int depth) {
        // Skips INVISIBLE and GONE views together with their whole subtree. Indentation counts
        // every ancestor, printed or not.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID ? "" : " #" + idName(v);
        if (v instanceof TextView) {
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id + " \""
                    + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return Integer.toString(v.getId());
        }
    }

    /** For exec:exec@launch: run the launcher through JUnit (Robolectric needs its runner). */
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exits with 0 on success and 1 on any failure, after printing each failure's trace.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
