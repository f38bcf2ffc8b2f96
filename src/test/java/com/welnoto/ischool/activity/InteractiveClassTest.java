/*
 * Robolectric tests for InteractiveClassActivity, opened by page URI with a course id. They check
 * that course-2 builds its title, slide, chat and monitor modules, and that course-new is refused
 * with a toast. The replay test subscribes this object to the default EventBus and records each
 * message event's short name and uptime, then compares the order and spacing with the script.
 * Other tests send text and voice chat and play the voice back. They also check that a voice still
 * held when the screen closes is never stored, that rotation keeps the same instance while
 * resizing the slide, and that a question dialog survives a submit with nothing chosen.
 */
package com.welnoto.ischool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.interactive.model.InteractiveOption;
import com.welnoto.ischool.interactive.model.Message;
import com.welnoto.ischool.interactive.model.message.ChatMessageEvent;
import com.welnoto.ischool.interactive.model.message.MessageEvent;
import com.welnoto.ischool.interactive.model.message.MessageEventPoster;
import com.welnoto.ischool.interactive.module.ChatListView;
import com.welnoto.ischool.interactive.module.ChatView;
import com.welnoto.ischool.interactive.module.MonitorView;
import com.welnoto.ischool.interactive.module.SendVoiceDialog;
import com.welnoto.ischool.interactive.module.SlideView;
import com.welnoto.ischool.interactive.module.TitleBarView;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The class screen: built from the backend's metadata, replayed from its script, its chat, rotation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class InteractiveClassTest extends InteractiveTestBase {
    /**
     * Entries look like "Chat@12500". They are filled only while this object is registered, which
     * happens in the replay test alone.
     */
    private final List<String> played = new ArrayList<>();

    @Subscribe
    public void onMessage(MessageEvent event) {
        // Strips "MessageEvent" from the class name, so ChatMessageEvent at uptime 12500 becomes
        // "Chat@12500". Robolectric's simulated uptime makes the gaps deterministic.
        played.add(event.getClass().getSimpleName().replace("MessageEvent", "") + "@" + SystemClock.uptimeMillis());
    }

    private ActivityController<InteractiveClassActivity> open(String id) throws Exception {
        // The id goes straight into the query, so each test picks its course data by this string.
        return openPage("ischool://page/InteractiveClassActivity?id=" + id);
    }

    private static View root(ActivityController<?> c) {
        return c.get().findViewById(R.id.root_view);
    }

    @Test
    public void opensByItsPageBuildsTheModulesAndRefusesNewerClasses() throws Exception {
        ActivityController<InteractiveClassActivity> c = open("course-2");
        until(() -> find(root(c), ChatView.class) != null);
        // The title comes from course-2's metadata, which shows the screen was built from the
        // backend's data.
        assertEquals("直播课", find(root(c), TitleBarView.class).getText().toString());
        assertNotNull(find(root(c), SlideView.class));
        assertNotNull(find(root(c), ChatListView.class));
        assertNotNull(find(root(c), MonitorView.class));

        ActivityController<InteractiveClassActivity> newer = open("course-new");
        // The newer class must finish on its own, and its toast and the absence of a chat list
        // show it was refused before any modules were built.
        until(() -> newer.get().isFinishing());
        assertEquals(newer.get().getString(R.string.interactive_class_low_version), ShadowToast.getTextOfLatestToast());
        assertEquals(null, find(root(newer), ChatListView.class));
    }

    @Test
    public void replayPlaysTheScriptInOrderWithItsGaps() throws Exception {
        // Registered before opening so the first scripted events are captured; the finally
        // unregisters it, so a failure cannot leave this object on the process-wide bus for later
        // tests.
        EventBus.getDefault().register(this);
        try {
            ActivityController<InteractiveClassActivity> c = open("course-1");
            // A trailing Play entry marks that the replay has started running the script.
            until(() -> !played.isEmpty() && played.get(played.size() - 1).startsWith("Play"));
            // from here the main looper's clock runs exactly to each next task
            for (int i = 0; i < 100 && find(root(c), ChatListView.class).getCount() < 2; i++) {
                shadowOf(Looper.getMainLooper()).runToNextTask();
            }
            assertEquals(2, find(root(c), ChatListView.class).getCount());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Start entries are dropped because the expected list leaves them out.
        played.removeIf(s -> s.startsWith("Start"));
        // the script's order, each at its position from the first message (the screen's own work may add a few ms a step)
        String[] expected = {"Slide@0", "Play@0", "Handwriting64@500", "Chat@1000", "Pause@2000", "Seek@2000", "Timer@2000", "Slide@3000", "Chat@3500"};
        assertEquals(played.toString(), expected.length, played.size());
        // Offsets are measured from the first remaining entry, so t0 is its uptime.
        long t0 = Long.parseLong(played.get(0).split("@")[1]);
        for (int i = 0; i < expected.length; i++) {
            String[] want = expected[i].split("@"), got = played.get(i).split("@");
            // Example: if t0 is 10000 and Chat is recorded at 11003, then late is 11003 − 10000 −
            // 1000 = 3, which passes; an early event or a delay of 50 ms or more fails.
            long late = Long.parseLong(got[1]) - t0 - Long.parseLong(want[1]);
            assertTrue(played.toString(), want[0].equals(got[0]) && late >= 0 && late < 50);
        }
    }

    @Test
    public void chatSendsTextAndVoiceAndPlaysTheVoice() throws Exception {
        // Every data source reports 2000 ms, so any downloaded voice URL can be played.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<InteractiveClassActivity> c = open("course-2");
        until(() -> find(root(c), ChatView.class) != null);
        ChatView input = find(root(c), ChatView.class);
        ListView list = find(root(c), ChatListView.class);

        find(input, EditText.class).setText("老师好");
        // Buttons are located by their visible text, so a change to a label breaks the lookup.
        button(input, "发送").performClick();
        until(() -> list.getCount() == 1);
        assertEquals("老师好", ((ChatMessageEvent) list.getAdapter().getItem(0)).content);
        // An empty field after sending shows that the input clears itself once a message is sent.
        assertEquals("", find(input, EditText.class).getText().toString());

        // hold to talk for a second, then let go
        button(input, "语音").performClick();
        Button talk = button(input, "按住 说话");
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SendVoiceDialog);
        // Waits on the wall clock past 1.2 s so the recording lasts over a second, which the later
        // duration >= 1 check depends on.
        long end = System.currentTimeMillis() + 1200;
        until(() -> System.currentTimeMillis() > end);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        until(() -> list.getCount() == 2);
        ChatMessageEvent voice = (ChatMessageEvent) list.getAdapter().getItem(1);
        assertEquals(ChatMessageEvent.CONTENT_AUDIO, voice.contentType);
        assertTrue(voice.duration >= 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a tap on the voice downloads it, plays it and clears its unread mark
        View row = ((ChatListView.ChatListAdapter) list.getAdapter()).getViewByPosition(1, list);
        row.findViewById(R.id.chat_voice).performClick();
        until(() -> voice.isReaded);
        assertTrue(MediaPlayerUtil.getInstance().isPlaying());
        assertEquals(View.GONE, row.findViewById(R.id.char_read).getVisibility());
    }

    @Test
    public void chatDropsTheVoiceHeldWhenTheClassCloses() throws Exception {
        ActivityController<InteractiveClassActivity> c = open("course-2");
        until(() -> find(root(c), ChatView.class) != null);
        ChatView input = find(root(c), ChatView.class);
        button(input, "语音").performClick();
        button(input, "按住 说话").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        long held = System.currentTimeMillis() + 1200;
        until(() -> System.currentTimeMillis() > held);

        // The screen is torn down while the button is still pressed; no ACTION_UP is ever sent.
        c.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1500;
        // Waits up to 1.5 s or until the stored courses hold an entry with contentType 2, so the
        // assertion below sees any late write.
        until(() -> System.currentTimeMillis() > end || server.stored("courses").contains("\"contentType\":2"));
        assertFalse(server.stored("courses").contains("\"contentType\":2"));
    }

    @Test
    public void rotatesInPlace() throws Exception {
        ActivityController<InteractiveClassActivity> c = open("course-2");
        until(() -> find(root(c), ChatView.class) != null);
        InteractiveClassActivity screen = c.get();
        SlideView slide = find(root(c), SlideView.class);
        // Kept so the portrait layout can be compared after the round trip through landscape.
        int portraitHeight = slide.getLayoutParams().height;

        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(screen.getResources().getConfiguration());
        assertEquals(View.GONE, find(root(c), ChatView.class).getVisibility());
        // In landscape the slide takes the full screen height, and the chat input is hidden.
        assertEquals(ScreenUtil.getScreenHeight(screen), slide.getLayoutParams().height);

        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange(screen.getResources().getConfiguration());
        assertEquals(View.VISIBLE, find(root(c), ChatView.class).getVisibility());
        assertEquals(portraitHeight, slide.getLayoutParams().height);
        // The same instance shows rotation was handled without recreating the activity.
        assertSame(screen, c.get());
    }

    @Test
    public void questionStaysOpenWhenSubmittedWithNoOption() throws Exception {
        ActivityController<InteractiveClassActivity> c = open("course-2");
        until(() -> find(root(c), ChatView.class) != null);
        // Builds a question with two options, "1" and "2", and posts it through MessageEventPoster
        // as if it came from the class.
        Message q = new Message();
        q.type = MessageEventPoster.TYPE_QUESTION;
        q.id = "q1";
        q.content = "1+1=?";
        q.options = new ArrayList<>();
        for (String val : new String[]{"1", "2"}) {
            InteractiveOption o = new InteractiveOption();
            o.id = val;
            o.val = val;
            q.options.add(o);
        }
        MessageEventPoster.post(q);
        // Runs the posted work so the question dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Submitting with no option chosen must produce the toast and leave the dialog showing, so
        // the positive button's handler cannot dismiss it on this path.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择一个答案", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    /**
     * Returns the first view whose text matches; it throws if none matches or if the first match
     * is not a Button.
     */
    private static Button button(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }
}
