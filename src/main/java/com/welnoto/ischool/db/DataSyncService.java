/*
 * Mirrors server data into a local table: every server model is written, and in full mode local
 * models whose keys are absent from the server list are deleted.
 */
package com.welnoto.ischool.db;

import java.util.List;

/**
 * 把服务器取得的数据同步到本地库
 */
public class DataSyncService {

    /**
     * 写入 server 的全部模型；full 时再删掉 local 中不在 server 里的模型（按主键比较）。
     * db 为 null（未登录）时什么都不做。version 各调用方都传 -1，未用。
     */
    public static <T> void syncForFull(List<? extends T> local, List<? extends T> server, boolean full, SQLiteDbService db, int version) {
        if (db == null || server == null) {
            return;
        }
        db.replaceModel(server.toArray());
        if (full && local != null) {
            // Example: local keys 1, 2, 3 and server keys 2, 3, 4 write 2, 3 and 4, then delete 1.
            for (T model : local) {
                if (!containsKey(db, server, model)) {
                    db.deleteModel(model);
                }
            }
        }
    }

    private static boolean containsKey(SQLiteDbService db, List<?> models, Object model) {
        for (Object item : models) {
            if (db.sameKey(item, model)) {
                return true;
            }
        }
        return false;
    }
}
