// Stands in for SQLCipher's Cursor (native code that can't load here): a cursor over Android's own
// SQLite; the database layer wraps its android.database.Cursor in it.
package net.sqlcipher;

import android.database.CursorWrapper;

public class Cursor extends CursorWrapper {
    public Cursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
