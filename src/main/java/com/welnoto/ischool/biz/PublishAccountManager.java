/*
 * Looks up a service account by pid. A hit in the current user's local database is returned as is.
 * A miss triggers a server request whose successful result is written back to the database and
 * passed on. Any failure along the way, including having no local database, ends with
 * onComplete(null).
 */
package com.welnoto.ischool.biz;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.PublishAccount;

/**
 * 服务号资料：先取本地库，库中没有的向服务器取并存入本地库
 */
public class PublishAccountManager {

    /**
     * 取不到时为 null
     */
    public static void safeGetPublishAccountByPidAsync(final long pid, final IAsyncCallback<PublishAccount> callback) {
        // Held once so the write-back goes to the same database the read used.
        final UserDbService db = UserDbService.getCurrentUserInstance();
        if (db == null) {
            callback.onComplete(null);
            return;
        }
        db.getPublishAccountAsync(pid, new AsyncCallbackWrapper<PublishAccount>() {
            @Override
            public void onComplete(PublishAccount account) {
                if (account != null) {
                    callback.onComplete(account);
                    return;
                }
                AppService.getInstance().getPublishAccountAsync(pid, new AsyncCallbackWrapper<ApiDataResult<PublishAccount>>() {
                    @Override
                    public void onComplete(ApiDataResult<PublishAccount> result) {
                        // A non-zero resultCode is treated as not found.
                        PublishAccount account = result.resultCode == 0 ? result.data : null;
                        if (account != null) {
                            // Saved without a callback; the caller is answered right away and does
                            // not wait for the write.
                            db.replaceModelAsync(null, account);
                        }
                        callback.onComplete(account);
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        callback.onComplete(null);
                    }
                });
            }

            @Override
            public void onError(ErrorInfo error) {
                callback.onComplete(null);
            }
        });
    }
}
