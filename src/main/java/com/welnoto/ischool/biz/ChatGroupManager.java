/*
 * Resolves discussion-group records, preferring the current user's local database and falling back
 * to the server. A single lookup reads the cached group and accepts it when its version reaches
 * the requested one. Otherwise it calls fetch, which downloads the group, saves it locally and
 * then reports it. Batch lookups walk the requested list one group at a time through next,
 * collecting results in order. Every callback here ends in onComplete, with null standing for a
 * missing or failed group, so callers of these methods never receive onError.
 */
package com.welnoto.ischool.biz;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组资料：本地库中有且版本不旧时用本地的，否则向服务器取并存入本地库
 */
public class ChatGroupManager {

    /**
     * 群组及成员；取不到时为 null
     */
    public static void safeGetChatGroupByGidAsync(long gid, IAsyncCallback<ChatGroup> callback) {
        // Passing 0 accepts any cached group whose version is at least 0.
        safeGetChatGroupByGidAndGverAsync(callback, gid, 0);
    }

    /**
     * version：至少要这个版本（0 为任意版本）
     */
    public static void safeGetChatGroupByGidAndGverAsync(final IAsyncCallback<ChatGroup> callback, final long gid, final int version) {
        UserDbService db = UserDbService.getCurrentUserInstance();
        // Without a current user database neither the cache nor the server is tried.
        if (db == null) {
            callback.onComplete(null);
            return;
        }
        db.getChatGroupByGidAsync(gid, new AsyncCallbackWrapper<ChatGroup>() {
            @Override
            public void onComplete(ChatGroup group) {
                // Example: a cached version 3 with version 5 requested falls through to fetch;
                // with 3 or 0 requested the cached copy is returned.
                if (group != null && group.version >= version) {
                    callback.onComplete(group);
                } else {
                    fetch(gid, callback);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                // A failed local read is treated like a miss.
                fetch(gid, callback);
            }
        });
    }

    /**
     * 按 gidAndVersions（各带 gid 与 version）的顺序取群组，取不到的略去
     */
    public static void safeGetChatGroupsByGidsAndGversAsync(IAsyncCallback<ChatGroup[]> callback, List<ChatGroup> gidAndVersions) {
        next(callback, gidAndVersions, new ArrayList<ChatGroup>());
    }

    private static void next(final IAsyncCallback<ChatGroup[]> callback, final List<ChatGroup> todo, final List<ChatGroup> done) {
        // An empty request ends here at once with an empty array.
        if (done.size() == todo.size()) {
            List<ChatGroup> found = new ArrayList<>();
            for (ChatGroup group : done) {
                // Nulls mark groups that could not be found; they are dropped, so the array may be
                // shorter than the request while keeping its order.
                if (group != null) {
                    found.add(group);
                }
            }
            callback.onComplete(found.toArray(new ChatGroup[0]));
            return;
        }
        ChatGroup wanted = todo.get(done.size());
        // Only onComplete is overridden, which is enough because the single lookup answers only
        // through onComplete.
        safeGetChatGroupByGidAndGverAsync(new AsyncCallbackWrapper<ChatGroup>() {
            @Override
            public void onComplete(ChatGroup group) {
                done.add(group);
                next(callback, todo, done);
            }
        }, wanted.gid, wanted.version);
    }

    private static void fetch(long gid, final IAsyncCallback<ChatGroup> callback) {
        AppService.getInstance().getChatGroupAsync(gid, new IAsyncCallback<ApiDataResult<ChatGroup>>() {
            @Override
            public void onComplete(ApiDataResult<ChatGroup> result) {
                // A non-zero resultCode counts as not found; the server copy is used whatever its
                // version.
                final ChatGroup group = result.resultCode == 0 ? result.data : null;
                UserDbService db = UserDbService.getCurrentUserInstance();
                if (group == null || db == null) {
                    callback.onComplete(group);
                    return;
                }
                // The caller is answered only after the save finishes, so a following cache read
                // sees the group; a failed save still returns the downloaded group.
                db.saveChatGroupAsync(group, new AsyncCallbackWrapper<Void>() {
                    @Override
                    public void onComplete(Void v) {
                        callback.onComplete(group);
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        callback.onComplete(group);
                    }
                });
            }

            @Override
            public void onError(ErrorInfo error) {
                // A failed request becomes null rather than an error.
                callback.onComplete(null);
            }
        });
    }
}
