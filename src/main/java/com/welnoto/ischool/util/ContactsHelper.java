/*
 * Fetches the contact list asynchronously and hands the users to the current user's database
 * through replaceModelAsync. That call reports completion to the caller's callback.
 */
package com.welnoto.ischool.util;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.User;

import java.util.List;

/**
 * 通讯录同步：从服务器取当前用户的联系人，存入本地用户表（聊天等处按 uid 读取姓名与头像）
 */
public class ContactsHelper {

    /**
     * @param callback 存好后 onComplete(null)；可为 null
     */
    public static void syncContacts(final IAsyncCallback<Void> callback) {
        AppService.getInstance().getContactsAsync(new IAsyncCallback<ApiDataResult<List<User>>>() {
            @Override
            public void onComplete(ApiDataResult<List<User>> result) {
                UserDbService db = UserDbService.getCurrentUserInstance();
                // A null result, a non-zero result code, missing data or no database for the
                // current user all go through this listener's own onError, so the caller sees one
                // error path. The message is resultMsg when a result exists.
                if (result == null || result.resultCode != 0 || result.data == null || db == null) {
                    onError(new ErrorInfo(new IllegalStateException(result == null ? "no result" : result.resultMsg)));
                    return;
                }
                // The list is passed as an Object array of User models.
                db.replaceModelAsync(callback, result.data.toArray());
            }

            @Override
            public void onError(ErrorInfo error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }
}
