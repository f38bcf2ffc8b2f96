/*
 * Keeps one open database per logged-in user and provides the queries that the chat, contact and
 * class screens need. getCurrentUserInstance reopens the database whenever the expected path for
 * the login changes, closing the old one first, and otherwise returns the cached instance. Most
 * methods wrap calls to the inherited query, update, delete and replace helpers in a Callable and
 * pass it to runAsync with the caller's callback. The two insert methods run directly and return
 * whether they wrote. Those insert methods and the recent-contact save lock on the same instance,
 * so each check-then-write finishes before the next one starts.
 */
package com.welnoto.ischool.db;

import android.content.Context;

import com.welnoto.ischool.App;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.im.model.PublishMessage;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 当前登录用户的本地库：班级、用户、聊天群组与成员、聊天消息、最近联系人。
 * 最近联系人的 contactType：0 私聊，1 服务号，2 聊天群组。
 */
public class UserDbService extends SQLiteDbService {
    /**
     * Cached instance for the current login, replaced in getCurrentUserInstance when the expected
     * database path differs from its own.
     */
    private static UserDbService mInstance;

    private final long mUserId;
    /**
     * Full path of this instance's database file, compared with the path built for the logged-in
     * uid to decide whether the cache still fits.
     */
    private final String mPath;

    /**
     * 未登录时为 null；换了登录用户（或应用的数据目录）时打开该用户的库
     */
    public static synchronized UserDbService getCurrentUserInstance() {
        AppService appService = AppService.getInstance();
        if (!appService.isLogined()) {
            // The cached instance is left as it is when nobody is logged in; it is only swapped on
            // a later call made while logged in.
            return null;
        }
        LoginUser user = appService.getCurrentUser();
        if (mInstance == null || !mInstance.mPath.equals(App.getAppContext().getDatabasePath(dbName(user.uid)).getPath())) {
            if (mInstance != null) {
                // The old database is closed before its replacement is created, so two user
                // databases are not kept open at the same time.
                mInstance.close();
            }
            mInstance = new UserDbService(App.getAppContext(), user.uid);
        }
        return mInstance;
    }

    private UserDbService(Context context, long userId) {
        super(context, dbName(userId));
        mUserId = userId;
        mPath = context.getDatabasePath(dbName(userId)).getPath();
    }

    private static String dbName(long userId) {
        // Example: uid 1007 gives the file name user_1007.db, so each user's data lives in its own
        // file.
        return "user_" + userId + ".db";
    }

    public void getGroupListAsync(IAsyncCallback<List<Group>> callback) {
        runAsync(new Callable<List<Group>>() {
            @Override
            public List<Group> call() {
                return queryModels(Group.class, "");
            }
        }, callback);
    }

    /**
     * 按 uids 的顺序取用户，库中没有的为 null
     */
    public void getUsersByUidsAsync(final List<Long> uids, IAsyncCallback<User[]> callback) {
        runAsync(new Callable<User[]>() {
            @Override
            public User[] call() {
                // One query per uid keeps the result aligned with the input: index i of the array
                // answers uids.get(i), a repeated uid is looked up again, and an empty list gives
                // an empty array.
                User[] users = new User[uids.size()];
                for (int i = 0; i < users.length; i++) {
                    List<User> rows = queryModels(User.class, "WHERE \"uid\"=?", String.valueOf(uids.get(i)));
                    // When several rows share a uid, only the first row returned is used.
                    users[i] = rows.isEmpty() ? null : rows.get(0);
                }
                return users;
            }
        }, callback);
    }

    public void updateUserIconAsync(final long uid, final String icon, IAsyncCallback<Void> callback) {
        runAsync(new Callable<Void>() {
            @Override
            public Void call() {
                update(User.class, "\"icon\"=?", "\"uid\"=?", icon, uid);
                return null;
            }
        }, callback);
    }

    public void replaceModelAsync(IAsyncCallback<Void> callback, final Object... models) {
        runAsync(new Callable<Void>() {
            @Override
            public Void call() {
                replaceModel(models);
                return null;
            }
        }, callback);
    }

    public void getChatGroupListAsync(IAsyncCallback<List<ChatGroup>> callback) {
        runAsync(new Callable<List<ChatGroup>>() {
            @Override
            public List<ChatGroup> call() {
                return queryModels(ChatGroup.class, "");
            }
        }, callback);
    }

    /**
     * 群组及其成员；没有该群组时为 null
     */
    public void getChatGroupByGidAsync(final long gid, IAsyncCallback<ChatGroup> callback) {
        runAsync(new Callable<ChatGroup>() {
            @Override
            public ChatGroup call() {
                List<ChatGroup> groups = queryModels(ChatGroup.class, "WHERE \"gid\"=?", String.valueOf(gid));
                if (groups.isEmpty()) {
                    return null;
                }
                // Members are read in a second query on the same gid and attached to the group
                // object that is returned.
                groups.get(0).members = queryModels(ChatGroup.ChatGroupMember.class, "WHERE \"gid\"=?", String.valueOf(gid));
                return groups.get(0);
            }
        }, callback);
    }

    /**
     * 写入群组，其成员换为 group.members
     */
    public void saveChatGroupAsync(final ChatGroup group, IAsyncCallback<Void> callback) {
        runAsync(new Callable<Void>() {
            @Override
            public Void call() {
                replaceModel(group);
                // Every stored member of this gid is removed before the write, so anyone missing
                // from group.members disappears; a null members list leaves the group with no
                // member rows.
                delete(ChatGroup.ChatGroupMember.class, "\"gid\"=?", String.valueOf(group.gid));
                if (group.members != null) {
                    for (ChatGroup.ChatGroupMember member : group.members) {
                        // Each member is stamped with the group's gid, so the rows are found again
                        // by the gid query in getChatGroupByGidAsync.
                        member.gid = group.gid;
                    }
                    replaceModel(group.members.toArray());
                }
                return null;
            }
        }, callback);
    }

    public void getPublishAccountAsync(final long pid, IAsyncCallback<PublishAccount> callback) {
        runAsync(new Callable<PublishAccount>() {
            @Override
            public PublishAccount call() {
                List<PublishAccount> rows = queryModels(PublishAccount.class, "WHERE \"pid\"=?", String.valueOf(pid));
                // Returns null when the account is not stored.
                return rows.isEmpty() ? null : rows.get(0);
            }
        }, callback);
    }

    /**
     * 与用户（chatType 0）或群组（2）的聊天消息，按时间先后，最多最近的 200 条
     */
    public void getChatMessagesAsync(final int chatType, final String chatId, IAsyncCallback<List<ChatMessage>> callback) {
        runAsync(new Callable<List<ChatMessage>>() {
            @Override
            public List<ChatMessage> call() {
                List<ChatMessage> list = new ArrayList<>();
                if (chatType == 0) {
                    // A private chat matches messages either sent by chatId or sent to it, which
                    // covers both directions; rawid breaks ties between messages with the same ts.
                    list.addAll(queryModels(PrivateChatMessage.class, "WHERE \"from\"=? OR \"toid\"=? ORDER BY \"ts\" DESC, \"rawid\" DESC LIMIT 200", chatId, chatId));
                } else if (chatType == 2) {
                    // Group messages are matched only on the group id held in toid.
                    list.addAll(queryModels(GroupChatMessage.class, "WHERE \"toid\"=? ORDER BY \"ts\" DESC, \"rawid\" DESC LIMIT 200", chatId));
                }
                // The queries read newest first so that LIMIT keeps the latest 200; reversing puts
                // them back oldest first. Any chatType other than 0 or 2 gives an empty list.
                Collections.reverse(list);
                return list;
            }
        }, callback);
    }

    /**
     * 写入收到的消息；服务器 id 已在库中时不写，返回 false
     */
    public synchronized boolean insertChatMessageIfNew(ChatMessage message) {
        // A sid of 0 skips the lookup, so a message without a server id is always written;
        // otherwise a stored row with this sid in the message's own table blocks the insert.
        if (message.sid != 0 && !queryLongs(message.getClass(), "rawid", "WHERE \"sid\"=?", String.valueOf(message.sid)).isEmpty()) {
            return false;
        }
        // Because the method is synchronized, the lookup and this write cannot interleave with
        // another insert or recent-contact save on the same instance.
        replaceModel(message);
        return true;
    }

    /**
     * 写入服务号的消息通知；该服务号的同一 pmsgid 已在库中时不写，返回 false
     */
    public synchronized boolean insertPublishMessage(PublishMessage message) {
        // Duplicates are judged by sender plus pmsgid, so the same pmsgid coming from two
        // different accounts is stored twice.
        if (!queryModels(PublishMessage.class, "WHERE \"from\"=? AND \"pmsgid\"=?", message.from, String.valueOf(message.pmsgid)).isEmpty()) {
            return false;
        }
        replaceModel(message);
        return true;
    }

    /**
     * 写入最近联系人 contact（名称、图标、最后一条消息与时间），未读数沿用库中的，unread 时再加 1
     */
    public void saveRecentContactAsync(final RecentContact contact, final boolean unread, IAsyncCallback<Void> callback) {
        runAsync(new Callable<Void>() {
            @Override
            public Void call() {
                // Locks the same monitor as the synchronized insert methods, so two saves for one
                // contact cannot both read the old count and lose an increment.
                synchronized (UserDbService.this) {
                    List<RecentContact> rows = queryModels(RecentContact.class, "WHERE \"contactType\"=? AND \"contactId\"=?",
                            String.valueOf(contact.contactType), contact.contactId);
                    // Example: a stored count of 3 with unread true gives 4; no stored row with
                    // unread false gives 0. The value is written into the caller's contact object
                    // before it is saved.
                    contact.newMessageCount = (rows.isEmpty() ? 0 : rows.get(0).newMessageCount) + (unread ? 1 : 0);
                    replaceModel(contact);
                }
                return null;
            }
        }, callback);
    }

    /**
     * 删除群组、成员、群消息与它的最近联系人
     */
    public void deleteChatGroupAndMsgByGidAsync(final long gid, IAsyncCallback<Void> callback) {
        runAsync(new Callable<Void>() {
            @Override
            public Void call() {
                // All four deletes use this one gid string; the recent contact is removed only for
                // type 2 entries.
                String id = String.valueOf(gid);
                delete(ChatGroup.class, "\"gid\"=?", id);
                delete(ChatGroup.ChatGroupMember.class, "\"gid\"=?", id);
                delete(GroupChatMessage.class, "\"toid\"=?", id);
                delete(RecentContact.class, "\"contactType\"=2 AND \"contactId\"=?", id);
                return null;
            }
        }, callback);
    }

    public void updateRecentContactNameIcon(final int contactType, final long contactId, final String name, final String icon,
                                            IAsyncCallback<Void> callback) {
        runAsync(new Callable<Void>() {
            @Override
            public Void call() {
                // contactId is bound as a string, as in the other recent-contact queries;
                // contactType is passed as the int itself.
                update(RecentContact.class, "\"contactName\"=?,\"icon\"=?", "\"contactType\"=? AND \"contactId\"=?",
                        name, icon, contactType, String.valueOf(contactId));
                return null;
            }
        }, callback);
    }

    public void deleteRecentContactAsync(final int contactType, final String contactId, IAsyncCallback<Void> callback) {
        runAsync(new Callable<Void>() {
            @Override
            public Void call() {
                delete(RecentContact.class, "\"contactType\"=? AND \"contactId\"=?", String.valueOf(contactType), contactId);
                return null;
            }
        }, callback);
    }

    public void updateRecentContactNewMessageCountAsync(final int contactType, final String contactId, final int count,
                                                       IAsyncCallback<Void> callback) {
        runAsync(new Callable<Void>() {
            @Override
            public Void call() {
                // Sets the stored unread count to count outright, instead of adding to it as
                // saveRecentContactAsync does.
                update(RecentContact.class, "\"newMessageCount\"=?", "\"contactType\"=? AND \"contactId\"=?", count, contactType, contactId);
                return null;
            }
        }, callback);
    }

    /**
     * 最近联系人，最近的在前，最多 limit 个
     */
    public void getRecentContactListInMainPageAsync(IAsyncCallback<List<RecentContact>> callback, final int limit) {
        runAsync(new Callable<List<RecentContact>>() {
            @Override
            public List<RecentContact> call() {
                // The limit is bound as a string parameter of the LIMIT clause.
                return queryModels(RecentContact.class, "ORDER BY \"lastContactedTime\" DESC LIMIT ?", String.valueOf(limit));
            }
        }, callback);
    }

    /**
     * 有未读消息的最近联系人的 id
     */
    public void getRecentContactUnreadUidsAsync(IAsyncCallback<List<Long>> callback) {
        runAsync(new Callable<List<Long>>() {
            @Override
            public List<Long> call() {
                // Chat groups (type 2) are left out, so only private chats and service accounts
                // with an unread count above 0 are returned.
                return queryLongs(RecentContact.class, "contactId", "WHERE \"newMessageCount\">0 AND \"contactType\"<>2");
            }
        }, callback);
    }

    /**
     * 与该联系人最近收到的 count 条私聊或群聊消息的服务器 id（服务号为空列表）
     */
    public void getUnreadIdsSimpleAsync(final int contactType, final String contactId, final int count,
                                        IAsyncCallback<List<Long>> callback) {
        runAsync(new Callable<List<Long>>() {
            @Override
            public List<Long> call() {
                if (contactType == 0) {
                    // For a private chat only messages from the contact are counted, newest first,
                    // so the user's own sent messages are never returned.
                    return queryLongs(PrivateChatMessage.class, "sid", "WHERE \"from\"=? ORDER BY \"ts\" DESC LIMIT ?", contactId, String.valueOf(count));
                }
                if (contactType == 2) {
                    // In a group, messages whose sender is the current user (mUserId) are
                    // excluded.
                    return queryLongs(GroupChatMessage.class, "sid", "WHERE \"toid\"=? AND \"from\"<>? ORDER BY \"ts\" DESC LIMIT ?",
                            contactId, String.valueOf(mUserId), String.valueOf(count));
                }
                // Any other contactType, including service accounts, gets an empty list.
                return new ArrayList<>();
            }
        }, callback);
    }

    /**
     * 保存消息的内容（如语音的本地文件）与已读状态
     */
    public void updateChatMessageContentReadedAsync(final ChatMessage message, IAsyncCallback<Void> callback) {
        runAsync(new Callable<Void>() {
            @Override
            public Void call() {
                // message.getClass() picks the table of the concrete message type, and the row is
                // matched by its local rawid rather than the server sid.
                update(message.getClass(), "\"content\"=?,\"isReaded\"=?", "\"rawid\"=?", message.getRawContent(), message.isReaded, message.rawid);
                return null;
            }
        }, callback);
    }
}
