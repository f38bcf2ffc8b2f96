/*
 * Robolectric tests for the TV class screen and the live video screen, each opened through an
 * ischool page URI. The first test waits for the chat list to fill, then sends a chat message
 * through AppService and checks that it arrives as the list's last item. It then rotates the
 * screen both ways and checks that the same activity instance stays alive. The second test
 * registers a fake video so that key presses can start and stop playback. The third compares an
 * unplayable URL, which shows an error, with a one-second video, which finishes the page once it
 * ends.
 */
package com.welnoto.ischool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.interactive.module.ChatListView;
import com.welnoto.ischool.interactive.module.LegacySlideView;
import com.welnoto.ischool.interactive.module.VideoPlayBackView2;
import com.welnoto.ischool.util.AttachHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The class on a TV (master/slave course) and the live video page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class InteractiveClassForTVTest extends InteractiveTestBase {

    /**
     * Registers duration and a zero preparation delay with ShadowMediaPlayer for this URL, so a
     * player opened on it can prepare; the live-video test leaves none.mp4 unregistered to reach
     * its error path.
     */
    private static void media(String url, int durationMs) {
        // The key is built from the application context and the parsed Uri, so the URL must match
        // the one the screen plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    @Test
    public void tvClassFollowsTheMasterAndRotatesInPlace() throws Exception {
        ActivityController<InteractiveClassActivityForTV> c = openPage("ischool://page/InteractiveClassActivityForTV?uuid=course-1");
        InteractiveClassActivityForTV tv = c.get();
        View root = tv.findViewById(R.id.root_view);
        // Calls find twice because the first call may return null; a non-empty list also gives
        // lastText a valid last index.
        until(() -> find(root, ChatListView.class) != null && find(root, ChatListView.class).getCount() > 0);
        ChatListView chat = find(root, ChatListView.class);

        // the master sends a message on the course channel; the P2P module brings it to the TV
        AppService.getInstance().sendInteractiveChatAsync("/api/course/chat?uuid=course-1", 0, "电视上看得到吗", 0, null, new AsyncCallbackWrapper<>());
        until(() -> "电视上看得到吗".equals(lastText(chat)));

        // landscape hides the chat list in the same activity; portrait brings it back
        RuntimeEnvironment.setQualifiers("+land");
        // setQualifiers changes the resources' configuration, and configurationChange hands that
        // configuration to the live activity.
        c.configurationChange(tv.getResources().getConfiguration());
        assertEquals(View.GONE, chat.getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange(tv.getResources().getConfiguration());
        assertEquals(View.VISIBLE, chat.getVisibility());
        // A finishing or replaced instance would mean rotation recreated the screen instead of
        // adjusting it in place.
        assertFalse(tv.isFinishing());
        assertEquals(tv, c.get());
    }

    @Test
    public void tvConfirmKeyPlaysAndPausesTheClassVideo() throws Exception {
        // 60 000 ms at the attach URI for course-3's file, so the class video has something to
        // prepare.
        media(AttachHelper.getAttachUri("/files/course-3.mp4"), 60000);
        ActivityController<InteractiveClassActivityForTV> c = openPage("ischool://page/InteractiveClassActivityForTV?uuid=course-3");
        View root = c.get().findViewById(R.id.root_view);
        until(() -> find(root, VideoPlayBackView2.class) != null);
        assertNotNull(find(root, LegacySlideView.class));
        VideoPlayBackView2 video = find(root, VideoPlayBackView2.class);
        // Runs the queued prepare work so the player is ready before any key arrives.
        shadowOf(Looper.getMainLooper()).idle();

        video.requestFocus();
        // Centre and Enter act as one toggle: the first press plays, the second pauses.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(video.isPlaying());
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(video.isPlaying());
    }

    @Test
    public void liveVideoShowsItsErrorAndFinishesOnCompletion() throws Exception {
        // The URL is encoded because it is passed as a query value inside the page URI.
        ActivityController<PlayLiveVideoActivity> bad = openPage("ischool://page/PlayLiveVideoActivity?url=" + Uri.encode(base + "/files/none.mp4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bad.get().getString(R.string.play_error), ((TextView) bad.get().findViewById(R.id.loading_text)).getText().toString());

        // A duration of 1000 ms, so advancing the clock by 1100 ms below passes the end by 100 ms
        // and triggers completion.
        media(base + "/files/live.mp4", 1000);
        ActivityController<PlayLiveVideoActivity> live = openPage("ischool://page/PlayLiveVideoActivity?url=" + Uri.encode(base + "/files/live.mp4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, live.get().findViewById(R.id.loading_layout).getVisibility());
        assertFalse(live.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(live.get().isFinishing());
    }

    /**
     * Needs a non-empty list, because a count of 0 gives index -1, and it casts the last item to
     * ChatMessageEvent to read its text.
     */
    private static String lastText(ListView list) {
        Object item = list.getAdapter().getItem(list.getCount() - 1);
        return ((com.welnoto.ischool.interactive.model.message.ChatMessageEvent) item).content;
    }
}
