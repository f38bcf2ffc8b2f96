/*
 * Fills in user records for a list of uids. The local database is read first and returns an array
 * aligned with uids. fetchMissing then asks the server for each empty slot in turn, storing what
 * it gets both in the array and back in the database. The caller receives that same array once
 * every slot has been tried.
 */
package com.welnoto.ischool.biz;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.User;

import java.util.List;

/**
 * 用户资料：先取本地库，库中没有的向服务器取并存入本地库
 */
public class UserManager {

    /**
     * 结果与 uids 顺序一致；取不到的用户为 null。未登录时回调 null。
     */
    public static void safeGetUsersByUidsAsync(final IAsyncCallback<User[]> callback, final List<Long> uids) {
        final UserDbService db = UserDbService.getCurrentUserInstance();
        if (db == null) {
            callback.onComplete(null);
            return;
        }
        db.getUsersByUidsAsync(uids, new AsyncCallbackWrapper<User[]>() {
            @Override
            public void onComplete(User[] users) {
                fetchMissing(db, users, uids, 0, callback);
            }

            @Override
            public void onError(ErrorInfo error) {
                // Unlike a missing user, a failed database read is passed on as an error.
                callback.onError(error);
            }
        });
    }

    /**
     * 从 index 起逐个向服务器取本地没有的用户
     */
    private static void fetchMissing(final UserDbService db, final User[] users, final List<Long> uids, final int index,
                                     final IAsyncCallback<User[]> callback) {
        // Skips slots already filled, so only missing users reach the server.
        int i = index;
        while (i < users.length && users[i] != null) {
            i++;
        }
        if (i == users.length) {
            callback.onComplete(users);
            return;
        }
        // Example: users [u1, null, u3, null] fetches index 1, then resumes at 2, skips u3,
        // fetches index 3 and completes when i reaches 4.
        final int at = i;
        AppService.getInstance().getUserInfoAsync(uids.get(at), new IAsyncCallback<ApiDataResult<User>>() {
            @Override
            public void onComplete(ApiDataResult<User> result) {
                if (result != null && result.resultCode == 0 && result.data != null) {
                    // users is filled in place, so uids.get(at) must belong to this slot; the
                    // database save is not awaited.
                    users[at] = result.data;
                    db.replaceModelAsync(null, result.data);
                }
                fetchMissing(db, users, uids, at + 1, callback);
            }

            @Override
            public void onError(ErrorInfo error) {
                // A failed request leaves the slot null and moves on to the next one.
                fetchMissing(db, users, uids, at + 1, callback);
            }
        });
    }
}
