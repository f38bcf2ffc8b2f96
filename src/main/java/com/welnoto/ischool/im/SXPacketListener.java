/*
 * Turns push packets into typed messages and records them. processPacket chooses the message class
 * from the packet's target and fills it from the data JSON. onPacket stores chat and
 * service-account messages in the current user's database. A newly stored one goes to the main
 * thread, where updateRecentContact looks up the contact's name and icon and save() writes the
 * recent-contact row and sends both refresh broadcasts. SendMessageHelper reuses
 * updateRecentContact for messages the user sent, with unread false.
 */
package com.welnoto.ischool.im;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.welnoto.ischool.biz.ChatGroupManager;
import com.welnoto.ischool.biz.PublishAccountManager;
import com.welnoto.ischool.biz.UserManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.IMMessage;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.im.model.PublishMessage;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.im.model.ShouxinerMessage;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.net.json.JsonMappingManager;
import com.welnoto.ischool.util.BroadcastUtil;

import java.util.Collections;

/**
 * 推送连接上的包：processPacket 把 IMPack 读成它那一类的消息；onPacket 再把消息存入本地库、记入最近联系人，
 * 并发出 UpdateUI / UpdateMainPage 广播，打开的界面据此刷新
 */
public class SXPacketListener {
    public static final String ACTION_UPDATE_UI = "com.welnoto.ischool.im.PushEvent.UpdateUI";
    public static final String ACTION_UPDATE_MAIN_PAGE = "com.welnoto.ischool.im.PushEvent.UpdateMainPage";

    /**
     * One shared instance, with no state of its own.
     */
    private static final SXPacketListener INSTANCE = new SXPacketListener();
    /**
     * Moves recent-contact work off the Netty event-loop thread onto the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static SXPacketListener getInstance() {
        return INSTANCE;
    }

    /**
     * target 1 私聊、2 群聊、3 服务号、4 系统消息；其他为 null
     */
    public IMMessage processPacket(IMPack pack) {
        IMMessage msg;
        // For example, target 2 gives a GroupChatMessage; an unknown target returns null and its
        // data is never parsed.
        switch (pack.target) {
            case IMMessage.TARGET_PRIVATE:
                msg = new PrivateChatMessage();
                break;
            case IMMessage.TARGET_GROUP:
                msg = new GroupChatMessage();
                break;
            case IMMessage.TARGET_PUBLISH:
                msg = new PublishMessage();
                break;
            case IMMessage.TARGET_PROTOCOL:
                msg = new ShouxinerMessage();
                break;
            default:
                return null;
        }
        JsonMappingManager.fillModel(msg, pack.data);
        // target is assigned after fillModel, so the message keeps the packet's value.
        msg.target = pack.target;
        // Only private and group chat messages are ChatMessage here. The server id becomes sid,
        // the state is marked sent, and the ubb text in msg is turned into content.
        if (msg instanceof ChatMessage) {
            ChatMessage chat = (ChatMessage) msg;
            chat.sid = pack.id;
            chat.localStats = ChatMessage.LOCAL_STATE_SENDED;
            chat.setContentFromUbb(chat.msg);
        }
        return msg;
    }

    /**
     * 连接收到的包（在连接的线程上）：聊天与服务号消息存入本地库（已有的不再存），记为未读
     */
    void onPacket(IMPack pack) {
        // msg is null for an unknown target and fails both instanceof tests below, so it is
        // dropped; protocol messages are dropped there too.
        final IMMessage msg = processPacket(pack);
        UserDbService db = UserDbService.getCurrentUserInstance();
        // Without a current user database the packet is dropped.
        if (db == null || !(msg instanceof ChatMessage || msg instanceof PublishMessage)) {
            return;
        }
        // When the insert returns false nothing more happens. For chat this is an already stored
        // message, so a resent packet is not counted as unread twice.
        if (msg instanceof ChatMessage ? !db.insertChatMessageIfNew((ChatMessage) msg) : !db.insertPublishMessage((PublishMessage) msg)) {
            return;
        }
        // unread true marks the contact as having a new message.
        MAIN.post(() -> updateRecentContact(msg, true));
    }

    /**
     * 把消息记入最近联系人（名称与图标取自用户、讨论组或服务号资料），然后通知界面刷新
     */
    public static void updateRecentContact(final IMMessage msg, final boolean unread) {
        final RecentContact contact = new RecentContact();
        // ts is in seconds, so ts 60 becomes 60000 ms.
        contact.lastContactedTime = msg.ts * 1000L;
        // Service-account notices carry no text, so their last message is empty.
        contact.lastMessage = msg instanceof ChatMessage ? ((ChatMessage) msg).msg : "";
        if (msg instanceof PublishMessage) {
            // Types follow RecentContact: 1 is a service account keyed by pid, 2 a group keyed by
            // group id, 0 a private chat keyed by the other user's uid.
            contact.contactType = 1;
            contact.contactId = msg.from;
            // from must parse as a long pid. If no account comes back, the pid text becomes the
            // name and the icon is empty.
            PublishAccountManager.safeGetPublishAccountByPidAsync(Long.parseLong(msg.from), new AsyncCallbackWrapper<PublishAccount>() {
                @Override
                public void onComplete(PublishAccount account) {
                    save(contact, account == null ? msg.from : account.name, account == null ? "" : account.logo, unread);
                }
            });
        } else if (msg instanceof GroupChatMessage) {
            contact.contactType = 2;
            contact.contactId = ((GroupChatMessage) msg).to;
            // The lookup takes the group id and the message's gver. If no group comes back, the id
            // is used as the name.
            ChatGroupManager.safeGetChatGroupByGidAndGverAsync(new AsyncCallbackWrapper<ChatGroup>() {
                @Override
                public void onComplete(ChatGroup group) {
                    save(contact, group == null ? contact.contactId : group.name, group == null ? "" : group.image, unread);
                }
            }, Long.parseLong(contact.contactId), ((GroupChatMessage) msg).gver);
        } else {
            contact.contactType = 0;
            // 对方：收到的是发送者，发出的是接收者
            boolean mine = msg.from.equals(String.valueOf(AppService.getInstance().getCurrentUser().uid));
            contact.contactId = mine ? ((ChatMessage) msg).to : msg.from;
            UserManager.safeGetUsersByUidsAsync(new AsyncCallbackWrapper<User[]>() {
                @Override
                public void onComplete(User[] users) {
                    // Only the first user is read, since exactly one uid is requested.
                    User user = users == null ? null : users[0];
                    save(contact, user == null ? contact.contactId : user.userName, user == null ? "" : user.icon, unread);
                }
            }, Collections.singletonList(Long.parseLong(contact.contactId)));
        }
    }

    private static void save(RecentContact contact, String name, String icon, boolean unread) {
        // Each branch above calls save once, from its lookup callback.
        contact.contactName = name;
        contact.icon = icon;
        UserDbService db = UserDbService.getCurrentUserInstance();
        if (db == null) {
            return;
        }
        // Both broadcasts go out only after the row is saved, so screens that reload read the new
        // row.
        db.saveRecentContactAsync(contact, unread, new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void v) {
                BroadcastUtil.sendBroadcast(new Intent(ACTION_UPDATE_UI));
                BroadcastUtil.sendBroadcast(new Intent(ACTION_UPDATE_MAIN_PAGE));
            }
        });
    }
}
