/*
 * Checks DbHelper's key-value rules on the Robolectric application database. A missing key reads
 * as an empty string, insertKeyvalue leaves an existing row while insertKeyvalueInternal replaces
 * it, updates and deletes return their row counts, and truncateTabel empties the table.
 */
package com.zennevel.quran.murajaah;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.zennevel.quran.murajaah.data.Keyvalue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void keyValueRules() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        assertEquals("", db.getValueFromKey("missing"));

        db.insertKeyvalue(new Keyvalue("k", "first", "d"));
        db.insertKeyvalue(new Keyvalue("k", "second", "d"));
        assertEquals("a plain insert keeps the old row", "first", db.getValueFromKey("k"));
        db.insertKeyvalueInternal("k", "third", "d");
        assertEquals("third", db.getValueFromKey("k"));

        assertEquals(0, db.updateKeyvalue(new Keyvalue("missing", "v", "d")));
        assertEquals(1, db.updateKeyvalue(new Keyvalue("k", "fourth", "new")));
        // Column 1 of the row holds the value and column 2 holds the third Keyvalue argument; the
        // update changed both.
        try (Cursor row = db.getKeyvalue("k")) {
            row.moveToFirst();
            assertEquals("fourth", row.getString(1));
            assertEquals("new", row.getString(2));
        }

        db.insertKeyvalueInternal("surah_json_1", "a", "");
        db.insertKeyvalueInternal("surah_json_12", "b", "");
        db.insertKeyvalueInternal("surah_index_json", "c", "");
        // Deleting like surah_json_1 removes two rows, surah_json_1 and surah_json_12, and leaves
        // surah_index_json in place.
        assertEquals(2, db.deleteKeyvalueLike("surah_json_1"));
        assertEquals("c", db.getValueFromKey("surah_index_json"));
        assertEquals(1, db.deleteKeyvalue("surah_index_json"));
        assertEquals(0, db.deleteKeyvalue("surah_index_json"));

        // queryTable runs raw SQL with bound arguments against table_keyvalue.
        try (Cursor rows = db.queryTable("SELECT col_value FROM table_keyvalue WHERE col_key = ?", new String[]{"k"})) {
            assertEquals(1, rows.getCount());
        }
        db.truncateTabel(DbHelper.TABLE_KEYVALUE);
        assertEquals("", db.getValueFromKey("k"));
    }
}
