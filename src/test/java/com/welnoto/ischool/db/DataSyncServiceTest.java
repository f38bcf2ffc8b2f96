/*
 * Checks DataSyncService.syncForFull against an SQLiteDbService on its own database file. The
 * local rows are 1 and 2, and the server sends 2 with a new name plus 3. Afterwards the table must
 * hold 2 and 3, ordered by gid, with row 2 carrying the server's name, so row 1, which the server
 * lacks, is dropped.
 */
package com.welnoto.ischool.db;

import static org.junit.Assert.assertEquals;

import com.welnoto.ischool.model.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataSyncServiceTest {

    private static Group group(long gid, String name) {
        Group group = new Group();
        group.gid = gid;
        group.nickName = name;
        return group;
    }

    @Test
    public void fullSyncReplacesByKeyAndDropsWhatTheServerLacks() {
        // The empty braces make an anonymous subclass of SQLiteDbService.
        SQLiteDbService db = new SQLiteDbService(RuntimeEnvironment.getApplication(), "sync.db") {
        };
        List<Group> local = Arrays.asList(group(1, "one"), group(2, "two"));
        db.replaceModel(local.toArray());

        DataSyncService.syncForFull(local, Arrays.asList(group(2, "two'"), group(3, "three")), true, db, -1);

        List<Group> rows = db.queryModels(Group.class, "ORDER BY \"gid\"");
        assertEquals(2, rows.size());
        assertEquals("two'", rows.get(0).nickName);
        assertEquals(3, rows.get(1).gid);
    }
}
