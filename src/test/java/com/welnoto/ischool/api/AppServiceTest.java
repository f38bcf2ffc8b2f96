/*
 * Checks AppService against a BackendServer started on a free port before each test and stopped
 * after each. The API address points at that server, and the current user is cleared each time.
 * Every asynchronous call reports into an Answer, which idles the main looper until a result or an
 * error arrives and fails the test on an error. The tests cover login and token reuse, topic
 * creation and listing, paging, and upload round trips.
 */
package com.welnoto.ischool.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnoto.ischool.App;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppServiceTest {

    /** Collects one answer, idling the main looper (where AppService calls back) until it comes. */
    private static class Answer<T> implements IAsyncCallback<T> {
        /**
         * Only one of result and error is expected per call; get returns as soon as either is set.
         */
        private T result;
        private ErrorInfo error;

        @Override
        public void onComplete(T result) {
            this.result = result;
        }

        @Override
        public void onError(ErrorInfo error) {
            this.error = error;
        }

        T get() throws InterruptedException {
            // Polls for up to 10 s, idling the main looper and sleeping 5 ms each round. If
            // nothing arrives in time, get returns null.
            for (long end = System.currentTimeMillis() + 10000; result == null && error == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            if (error != null) {
                // An error becomes a test failure carrying the error text.
                throw new AssertionError(error.error);
            }
            return result;
        }
    }

    private BackendServer server;
    private final AppService service = AppService.getInstance();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back with getPort.
        server = BackendServer.start(0);
        AppConfig.getInstance().setDeployApi("http://127.0.0.1:" + server.getPort());
        // The service is a singleton shared by all tests, so the user is cleared to start each
        // test logged out.
        service.setCurrentUser(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login() throws Exception {
        Answer<ApiResult> a = new Answer<>();
        service.loginAsync("teacher", "teacher123", false, a);
        assertEquals(0, a.get().resultCode);
    }

    private TopicV2List topics(int pageIndex, int pageSize) throws Exception {
        Answer<ApiDataResult<TopicV2List>> a = new Answer<>();
        // Always group 1001; only the page index and page size vary.
        service.getTopicListAsync(1001, 0, pageIndex, pageSize, -1, 0, 1, 0, a);
        return a.get().data;
    }

    @Test
    public void loginChecksThePasswordAndKeepsTheToken() throws Exception {
        Answer<ApiResult> wrong = new Answer<>();
        service.loginAsync("teacher", "nope", true, wrong);
        // A wrong password gives a nonzero resultCode and leaves the service logged out.
        assertNotEquals(0, wrong.get().resultCode);
        assertFalse(service.isLogined());

        login();
        assertEquals(10001, service.getCurrentUser().uid);
        assertFalse(AppConfig.getInstance().getSSOToken().isEmpty());
        // later calls go as this user: the token travels as a cookie
        assertEquals("SSO_TOKEN", service.getCookieStore().getCookies().get(0).getName());
        Answer<ApiDataResult<TopicV2>> own = new Answer<>();
        service.getTopicInfoAsync(1, own);
        // Topic 1 comes back editable for the logged-in user.
        assertTrue(own.get().data.editable);

        // an empty password logs in again with the stored token
        service.setCurrentUser(null);
        Answer<ApiResult> auto = new Answer<>();
        service.loginAsync("teacher", "", false, auto);
        assertEquals(0, auto.get().resultCode);
        assertEquals(10001, service.getCurrentUser().uid);
    }

    @Test
    public void createdTopicIsListedFirst() throws Exception {
        login();
        int before = topics(0, 20).totalRecordCount;
        Answer<ApiDataResult<CreateTopicResult>> created = new Answer<>();
        // Posts to group 1001 only, the group that topics() lists.
        service.createTopicAsync(Collections.singletonList(1001L), 2, 0, "运动会", "周五开运动会", null, "", false, false,
                0, 0, 0, null, null, created);
        long id = created.get().data.topicid;

        TopicV2List after = topics(0, 20);
        assertEquals(before + 1, after.totalRecordCount);
        assertEquals(id, after.topics.get(0).id);
        assertEquals("周五开运动会", after.topics.get(0).content);
        assertEquals(10001, after.topics.get(0).author.uid);
    }

    @Test
    public void uploadIsServedBack() throws Exception {
        login();
        File file = File.createTempFile("photo", ".jpg");
        // The bytes include 0 and -1, so the exact comparison catches any text conversion of the
        // body.
        byte[] bytes = {1, 2, 3, 42, 0, -1};
        Files.write(file.toPath(), bytes);
        Answer<ApiDataResult<UploadAttachResult>> a = new Answer<>();
        service.uploadAttachAsync(file, a);
        UploadAttachResult up = a.get().data;
        try (InputStream in = new URL(up.url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void topicListPages() throws Exception {
        login();
        int total = topics(0, 20).totalRecordCount;
        Set<Long> seen = new HashSet<>();
        // Pages round up. For example, a total of 7 gives pages 0, 1 and 2, with sizes 3, 3 and 1,
        // matching min(3, total - page*3).
        for (int page = 0; page * 3 < total; page++) {
            TopicV2List list = topics(page, 3);
            assertEquals(Math.min(3, total - page * 3), list.topics.size());
            for (TopicV2 t : list.topics) {
                // add returns false for an id already seen, so a topic repeated across pages fails
                // here.
                assertTrue(seen.add(t.id));
            }
        }
        // Together with the duplicate check, this proves every topic appears on exactly one page.
        assertEquals(total, seen.size());
    }
}
