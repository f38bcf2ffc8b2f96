package com.welnoto.ischool.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Scheme uris as a web page sends them: functions answer the page, pages open registered screens. */
@RunWith(RobolectricTestRunner.class)
public class SchemeTest {
    /**
     * Holds the javascript strings passed to execJavascript, in call order; JUnit makes a new test
     * instance per method, so each test starts with an empty list.
     */
    private final List<String> js = new ArrayList<>();

    /** The web page side: records the javascript the function calls answer with. */
    private ISchoolParser webParser() {
        ISchoolParser p = ISchoolParser.Factory.newInstance();
        // A dynamic proxy stands in for ISchoolFunction: only execJavascript does anything,
        // recording its first argument, and every other method does nothing.
        p.setFunctionImpl((ISchoolFunction) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISchoolFunction.class}, (proxy, m, a) -> {
                    if (m.getName().equals("execJavascript")) js.add((String) a[0]);
                    return null;
                }));
        return p;
    }

    @Test
    public void unknownPageIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        webParser().execute("ischool://function/open?cmdSeq=3&uri=ischool%3A%2F%2Fpage%2FNoSuchPage%3Fid%3D1");
        // Runs the pending main-looper tasks, so any work the open command posted has happened
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("不支持的页面: NoSuchPage", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownFunctionAnswersThePage() {
        webParser().execute("ischool://function/noSuchCommand?cmdSeq=5");
        assertEquals(1, js.size());
        // The answer must call onShouxinerSchemeCallback with the uri's cmdSeq, 5, as the first
        // argument, and a JSON object whose resultCode is 3 for the unknown command; the string
        // itself is the failure message.
        assertTrue(js.get(0), js.get(0).startsWith("onShouxinerSchemeCallback(5,{"));
        assertTrue(js.get(0), js.get(0).contains("\"resultCode\":3"));
    }
}
