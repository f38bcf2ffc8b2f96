/*
 * Runs the app's messaging screens under Robolectric against a local backend, while a second user,
 * the Peer, is driven from the test itself. The Peer logs in over HTTP, posts messages and group
 * calls as form requests, and listens on the server's push port through a raw socket. Before each
 * test the app's push service is started. Each test then acts on a screen, relays started intents
 * by hand, and polls with waitFor, which pumps the main looper. It waits until the peer's lines, a
 * list adapter, the local database or the server's records show the change. The app side is uid
 * 10001.
 */
package com.welnoto.ischool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.NettyPushService;
import com.welnoto.ischool.im.SXPacketListener;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.ContactUser;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.view.TitleView;
import com.zhihu.matisse.ui.MatisseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** Chat, recent messages, discussion groups and people, run as the teacher (10001) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ChatTest extends InteractiveTestBase {

    /** Another user of the stand-in: logs in over HTTP and listens on the chat port like the app does. */
    private class Peer {
        /**
         * Taken from data.token of the login answer. While the constructor's login post runs, the
         * field is not yet assigned and reads null, so that request goes without a cookie.
         */
        final String token;
        /**
         * The reader thread fills this list while tests poll it from another thread, hence the
         * copy-on-write list.
         */
        final List<String> lines = new CopyOnWriteArrayList<>();

        Peer(String login, String password) throws Exception {
            token = new JSONObject(post("/api/user/login", "username=" + login + "&password=" + password)).getJSONObject("data").getString("token");
            Socket socket = new Socket("127.0.0.1", server.getPushPort());
            // Identifies itself to the push port with a single JSON line holding the token.
            // println on an auto-flushing writer sends it at once.
            new PrintWriter(socket.getOutputStream(), true).println(new JSONObject().put("auth", token));
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Collects each pushed line until the socket ends. The daemon flag keeps this thread
            // from holding the JVM open.
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; ) lines.add(line);
                } catch (Exception ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        boolean received(String text) {
            // A plain substring test on lines that carry a pack key, so any pushed packet
            // containing the text counts.
            return lines.stream().anyMatch(l -> l.contains("\"pack\"") && l.contains(text));
        }

        void sendTo(String uid, String text) throws Exception {
            // The text is URL-encoded in UTF-8 so non-ASCII characters survive the form body.
            post("/api/im/send", "target=1&to=" + uid + "&msg=" + URLEncoder.encode(text, "UTF-8"));
        }

        String post(String path, String form) throws Exception {
            // Sends the form, with the token as an SSO_TOKEN cookie once it is known, and returns
            // the whole answer body as text. An HTTP error status makes getInputStream throw,
            // which fails the test.
            HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (token != null) c.setRequestProperty("Cookie", "SSO_TOKEN=" + token);
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Before
    public void startPush() {
        NettyPushService.start(App.getAppContext());   // as the home does after login
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition first, then runs queued main-looper work so callbacks posted from
        // background threads take effect. It fails after 15 s and sleeps 10 ms between checks.
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static Intent chatIntent(String type, String id, String title) {
        // chat_type "0" is used here with a user id for a one-to-one chat. The group test receives
        // "2" from the app.
        return new Intent(App.getAppContext(), ChatActivity.class).putExtra("chat_type", type).putExtra("chatid", id).putExtra("chat_title", title);
    }

    private static void clickTitleRight(Activity activity, int titleId) {
        ((TitleView) activity.findViewById(titleId)).getRightTextView().performClick();
    }

    @Test
    public void textSentInChatReachesTheOtherUserAndTheReplyShows() throws Exception {
        Peer peer = new Peer("teacher2", "teacher234");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent("0", "10002", "李老师")).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("明天下午开会");
        chat.findViewById(R.id.chat_send).performClick();

        // The send must reach the peer's socket, and the message's own row must then reach the
        // sent state.
        waitFor(() -> peer.received("明天下午开会"));
        ListView list = chat.findViewById(R.id.chat_list);
        waitFor(() -> list.getCount() == 1 && ((ChatMessage) list.getItemAtPosition(0)).localStats == ChatMessage.LOCAL_STATE_SENDED);

        peer.sendTo("10001", "好的，准时到");
        // The peer's reply arrives through the push connection and is appended as a second row,
        // with the peer as sender.
        waitFor(() -> list.getCount() == 2);
        assertEquals("好的，准时到", ((ChatMessage) list.getItemAtPosition(1)).msg);
        assertEquals("10002", ((ChatMessage) list.getItemAtPosition(1)).from);
    }

    /** The group's detail, opened by the chat's title button once the chat has loaded its group. */
    private static ChatGroupDetailInfoActivity groupDetail(ChatActivity chat) throws Exception {
        waitFor(() -> {
            // The title button does nothing until the chat has loaded its group. It is therefore
            // clicked on every poll until an activity has been started.
            clickTitleRight(chat, R.id.chat_title_view);
            return shadowOf(chat).peekNextStartedActivity() != null;
        });
        ChatGroupDetailInfoActivity detail = Robolectric.buildActivity(ChatGroupDetailInfoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // The member grid gets its adapter only after the group's data loads.
        waitFor(() -> detail.mGV_DataList.getAdapter() != null);
        return detail;
    }

    private static ChatMessage last(ListView list) {
        // Expects a non-empty list; on an empty one the position is -1.
        return (ChatMessage) list.getItemAtPosition(list.getCount() - 1);
    }

    @Test
    public void imageAndVoiceAreSentAndAFailedMessageIsResent() throws Exception {
        Peer peer = new Peer("teacher2", "teacher234");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent("0", "10002", "李老师")).setup().get();
        ListView list = chat.findViewById(R.id.chat_list);
        chat.findViewById(R.id.chat_image_btn).performClick();
        // The image button starts the album picker. A small JPEG is then returned as its selected
        // path.
        Intent album = shadowOf(chat).getNextStartedActivity();
        File photo = new File(chat.getCacheDir(), "photo.jpg");
        try (FileOutputStream os = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        ArrayList<String> paths = new ArrayList<>(List.of(photo.getPath()));
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, paths));
        // The peer sees an image marker with an uploaded URL, and the row ends in the sent state.
        waitFor(() -> peer.received("[img=http"));
        waitFor(() -> list.getCount() == 1 && last(list).localStats == ChatMessage.LOCAL_STATE_SENDED);

        // hold the record button over a second (a shorter one is dropped; the test host's recorder writes an empty file)
        chat.findViewById(R.id.chat_voice_switch).performClick();
        View record = chat.findViewById(R.id.chat_record);
        // Thread.sleep holds the button down for 2.5 s of real time between the down and up
        // events.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(2500);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> peer.received("[audio=http"));
        assertEquals(ChatMessage.CONTENT_TYPE_AUDIO, last(list).contentType);

        // with the backend unreachable the message fails; its error mark sends it again
        String api = AppConfig.getInstance().getDeployApi();
        // Binding port 0 and closing the socket at the end of the block leaves a port where
        // nothing listens, so the API becomes unreachable.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.getInstance().setDeployApi("http://127.0.0.1:" + closed.getLocalPort());
        }
        chat.findViewById(R.id.chat_voice_switch).performClick();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("收到请回复");
        chat.findViewById(R.id.chat_send).performClick();
        waitFor(() -> list.getCount() == 3 && last(list).localStats == ChatMessage.LOCAL_STATE_SENDERROR);
        // The address is restored before the error mark is clicked, so the resend can succeed.
        AppConfig.getInstance().setDeployApi(api);
        // getView builds a fresh view for the third row, and clicking the error mark on that view
        // resends the message.
        list.getAdapter().getView(2, null, list).findViewById(R.id.char_send_error).performClick();
        waitFor(() -> peer.received("收到请回复"));
        waitFor(() -> list.getCount() == 3 && last(list).localStats == ChatMessage.LOCAL_STATE_SENDED);
    }

    @Test
    public void recentListShowsUnreadDeletesBySwipeAndOpensTheChat() throws Exception {
        new Peer("teacher2", "teacher234").sendTo("10001", "在吗");
        // A one-element array lets the anonymous receiver set a flag that the test thread reads.
        boolean[] badge = new boolean[1];
        BroadcastUtil.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                badge[0] = true;
            }
        }, new IntentFilter(SXPacketListener.ACTION_UPDATE_MAIN_PAGE));
        RecentMessageActivity recent = Robolectric.buildActivity(RecentMessageActivity.class).setup().get();
        // The recent list is the first child of the page's frame layout.
        ListView list = (ListView) recent.mFrameLayout.getChildAt(0);
        waitFor(() -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("李老师", ((TextView) row.findViewById(R.id.talk_name)).getText().toString());
        // Shows one unread message from the peer, with the peer's name as the row title.
        assertEquals("1", ((TextView) row.findViewById(R.id.new_msg_count)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(recent).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("10002", opened.getStringExtra("chatid"));

        // Cleared first so that only a broadcast sent after the delete counts.
        badge[0] = false;
        row.findViewById(R.id.item_right).performClick();
        // The row disappears at once. The stored deletion is checked after the page's broadcast.
        assertEquals(0, list.getCount());
        waitFor(() -> badge[0]);   // told once the delete is stored
        List<?>[] stored = new List<?>[1];
        UserDbService.getCurrentUserInstance().getRecentContactListInMainPageAsync(new AsyncCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onComplete(List<RecentContact> result) {
                stored[0] = result;
            }
        }, 10);
        // The database query answers through a callback. An empty list shows the contact was also
        // deleted from storage.
        waitFor(() -> stored[0] != null);
        assertTrue(stored[0].isEmpty());
    }

    @Test
    public void aMessageSentWhileLoggedOutWaitsAsUnreadForTheNextLogin() throws Exception {
        Peer peer = new Peer("teacher2", "teacher234");
        peer.sendTo("10001", "在吗");
        // The server's stored record lists a uid in sentTo when it hands the message to a
        // connection. This shows the app is connected before logout.
        waitFor(() -> server.stored("chatMessages").contains("\"sentTo\":[10001]"));   // the app is connected
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.setting_logout).performClick();
        Thread.sleep(300);   // the stand-in sees the connection close
        peer.sendTo("10001", "散会了");
        JSONArray stored = new JSONArray(server.stored("chatMessages"));
        assertEquals(0, stored.getJSONObject(stored.length() - 1).getJSONArray("sentTo").length());   // not handed to the closed app

        login("teacher", "teacher123");
        // Logging in again and restarting push lets the server deliver the held message.
        NettyPushService.start(App.getAppContext());
        RecentContact[] contact = new RecentContact[1];
        waitFor(() -> {
            // Queries anew on each poll, because the result comes back through a callback. The
            // answer from one poll may only be seen on a later one.
            UserDbService.getCurrentUserInstance().getRecentContactListInMainPageAsync(new AsyncCallbackWrapper<List<RecentContact>>() {
                @Override
                public void onComplete(List<RecentContact> result) {
                    contact[0] = result.isEmpty() ? null : result.get(0);
                }
            }, 10);
            return contact[0] != null && "散会了".equals(contact[0].lastMessage);
        });
        // The message sent while logged out is the newest contact entry and counts as one unread.
        assertEquals(1, contact[0].newMessageCount);
    }

    @Test
    public void discussionGroupIsCreatedFromContactsAndRenamedThroughItsDetail() throws Exception {
        ChatGroupActivity groups = Robolectric.buildActivity(ChatGroupActivity.class).setup().get();
        clickTitleRight(groups, R.id.chat_group_title);
        Intent pick = shadowOf(groups).getNextStartedActivity();
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, pick).setup().get();
        RecyclerView list = contacts.findViewById(R.id.contact_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // The holder is created and bound by hand rather than through layout, then clicked to
        // select that contact.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);   // 李老师 (L) sorts before 张爸爸 (Z)
        holder.itemView.performClick();
        clickTitleRight(contacts, R.id.contact_title);
        // Confirming sets a result holding the selection, which is then relayed by hand to the
        // group page.
        ContactUser.SelectListUser picked = (ContactUser.SelectListUser) shadowOf(contacts).getResultIntent().getSerializableExtra("select_data");
        assertEquals(1, picked.users.size());
        shadowOf(groups).receiveResult(pick, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());

        // The group page creates the group and then starts its chat, which has type "2".
        waitFor(() -> shadowOf(groups).peekNextStartedActivity() != null);
        Intent chatIntent = shadowOf(groups).getNextStartedActivity();
        assertEquals("2", chatIntent.getStringExtra("chat_type"));
        ChatGroupDetailInfoActivity detail = groupDetail(Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get());
        detail.findViewById(R.id.mView_GroupName).performClick();
        Intent rename = shadowOf(detail).getNextStartedActivity();
        EditGroupNameActivity edit = Robolectric.buildActivity(EditGroupNameActivity.class, rename).setup().get();
        ((EditText) edit.findViewById(R.id.edit_group_name)).setText("教研组");
        clickTitleRight(edit, R.id.edit_group_name_title);
        // The rename screen finishes once the new name is saved. Its result is relayed to the
        // detail screen.
        waitFor(edit::isFinishing);
        shadowOf(detail).receiveResult(rename, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        waitFor(() -> "教研组".equals(detail.mTvGroupName.getText().toString()));
        // The detail screen also sets its own result with the new name, for whoever opened it.
        assertEquals("教研组", shadowOf(detail).getResultIntent().getStringExtra(ChatGroupDetailInfoActivity.EXTRA_DATA_GROUP_NAME));
    }

    @Test
    public void userDetailLoadsTheProfileAndSendsAMessage() throws Exception {
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(App.getAppContext(), UserDetailActivity.class).putExtra(UserDetailActivity.EXTRA_DATA_ID, 10002L)).setup().get();
        // The profile name arrives asynchronously. The button then opens a chat with that user.
        waitFor(() -> "李老师".equals(detail.informationDetailName.getText().toString()));
        detail.findViewById(R.id.service_detail_btn).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra("chatid"));
    }

    @Test
    public void userDetailOfAnUnknownUserShowsTheErrorAndItsButtonsDoNothing() throws Exception {
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(App.getAppContext(), UserDetailActivity.class).putExtra(UserDetailActivity.EXTRA_DATA_ID, 99999L)).setup().get();
        // An id unknown to the server yields the error_prompt toast. After that, the message
        // button starts nothing.
        waitFor(() -> App.getAppContext().getString(R.string.error_prompt).equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.service_detail_btn).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void groupsAreLeftBySwipeAndByExitWhereThePermissionAllows() throws Exception {
        Peer owner = new Peer("teacher2", "teacher234");
        // The app's user is the only listed member of each group the peer creates.
        String members = "&members=" + URLEncoder.encode("[{\"uid\":10001}]", "UTF-8");
        long first = new JSONObject(owner.post("/api/chatgroup/create", "name=一组" + members)).getJSONObject("data").getLong("gid");
        long second = new JSONObject(owner.post("/api/chatgroup/create", "name=二组" + members)).getJSONObject("data").getLong("gid");
        ChatGroupActivity groups = Robolectric.buildActivity(ChatGroupActivity.class).setup().get();
        ListView list = groups.findViewById(R.id.chat_group_listView);
        waitFor(() -> list.getCount() == 2);
        // The list order is not assumed, so the row holding the first group is found by its gid.
        int row = ((ChatGroup) list.getItemAtPosition(0)).gid == first ? 0 : 1;
        list.getAdapter().getView(row, null, list).findViewById(R.id.item_right).performClick();   // the row's swiped-in button
        waitFor(() -> list.getCount() == 1);
        // Leaving through the swipe button removes the app's uid from that group on the server.
        assertFalse(owner.post("/api/chatgroup/info", "gid=" + first).contains("\"uid\":10001"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ChatGroupDetailInfoActivity detail = groupDetail(Robolectric.buildActivity(ChatActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get());
        detail.findViewById(R.id.mView_GroupName).performClick();   // only the owner may rename
        assertNull(shadowOf(detail).getNextStartedActivity());
        detail.findViewById(R.id.mBtn_ExitAndDelete).performClick();
        // Exit and delete asks for confirmation in a dialog list, and its first row confirms.
        ListView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.select_list);
        confirm.performItemClick(null, 0, 0);
        waitFor(detail::isFinishing);
        // The detail finishes with an exit flag in its result. The server then no longer lists the
        // app's uid in the second group.
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra(ChatGroupDetailInfoActivity.EXTRA_DATA_EXIT, false));
        assertFalse(owner.post("/api/chatgroup/info", "gid=" + second).contains("\"uid\":10001"));
    }

    @Test
    public void theAddTileStaysWhenThePickerIsCancelled() throws Exception {
        Peer owner = new Peer("teacher2", "teacher234");
        owner.post("/api/chatgroup/create", "name=一组&members=" + URLEncoder.encode("[{\"uid\":10001}]", "UTF-8"));
        ChatGroupActivity groups = Robolectric.buildActivity(ChatGroupActivity.class).setup().get();
        ListView list = groups.findViewById(R.id.chat_group_listView);
        waitFor(() -> list.getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ChatGroupDetailInfoActivity detail = groupDetail(Robolectric.buildActivity(ChatActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get());
        int tiles = detail.mGV_DataList.getAdapter().getCount();
        // The last tile is the add button, and it opens the contact picker.
        detail.mGV_DataList.getAdapter().getView(tiles - 1, null, detail.mGV_DataList).findViewById(R.id.mIv_HeadView).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), pick.getComponent().getClassName());
        // Cancelling the picker must leave the tile count unchanged, so the add tile stays last
        // and opens the picker again.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_CANCELED, null);

        assertEquals(tiles, detail.mGV_DataList.getAdapter().getCount());   // the "+" tile is still last
        detail.mGV_DataList.getAdapter().getView(tiles - 1, null, detail.mGV_DataList).findViewById(R.id.mIv_HeadView).performClick();
        assertEquals(ContactListActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void publishAccountMessagesOpenFromTheRecentListAndTheKeepAliveGuideAsksForTheBattery() throws Exception {
        // The peer sends a publish-account message to the app's user, which shows in the recent
        // list under the account's name.
        new Peer("teacher2", "teacher234").post("/api/publish/send", "pid=1&pmsgid=1&to=10001");
        RecentMessageActivity recent = Robolectric.buildActivity(RecentMessageActivity.class).setup().get();
        ListView list = (ListView) recent.mFrameLayout.getChildAt(0);
        waitFor(() -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("阳光小学", ((TextView) row.findViewById(R.id.talk_name)).getText().toString());
        list.performItemClick(row, 0, 0);
        // Opening the row starts the account's message list. Its first item is bound by hand with
        // its own view type.
        ServiceListActivity service = Robolectric.buildActivity(ServiceListActivity.class, shadowOf(recent).getNextStartedActivity()).setup().get();
        RecyclerView messages = service.findViewById(R.id.recyclerView);
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) messages.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(messages, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        assertEquals("校园新闻", ((TextView) holder.itemView.findViewById(R.id.service_title)).getText().toString());

        ChatPermissionActivity guide = Robolectric.buildActivity(ChatPermissionActivity.class).setup().get();
        // Starting the guide screen alone fires the system request to ignore battery
        // optimizations.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(guide).getNextStartedActivity().getAction());
    }
}
