/*
 * Manages an SQLite database holding one table of text rows: a col_key primary key, a value and a
 * description. Any version change drops and recreates the table, discarding every stored row. Each
 * method obtains the database through the helper and leaves it open. queryTable and getKeyvalue
 * return Cursors that the caller must close, while getValueFromKey reads and closes its own.
 */
package com.zennevel.quran.murajaah;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennevel.quran.murajaah.data.Keyvalue;

public class DbHelper extends SQLiteOpenHelper {
    //version db
    private static final String DATABASE_NAME = "bmgMurajaahDb";
    /**
     * Raising this number triggers onUpgrade on the next open, which wipes all stored data.
     */
    private static final int DATABASE_VERSION = 1;

    //name tabel
    public  static final String TABLE_KEYVALUE = "table_keyvalue";

    //kolom tabel keyvalue
    public static final String COL_KEY = "col_key";
    public static final String COL_VALUE = "col_value";
    public static final String COL_DESCRIPTIONS = "col_descriptions";

    //query create tabel keyvalue
    public static final String CREATE_TABLE_KEYVALUE= "CREATE TABLE " + TABLE_KEYVALUE + " (" +
            COL_KEY + " TEXT PRIMARY KEY, " +
            COL_VALUE + " TEXT, " +
            COL_DESCRIPTIONS + " TEXT)";


    @Override
    public void onCreate(SQLiteDatabase db) {
        //membuat tabel keyvalue
        db.execSQL(CREATE_TABLE_KEYVALUE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //ketika dilakukan update / upgrade
        //tabel lama dihapus dan dibuat yang baru untuk mereset data
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_KEYVALUE);
        // Recreates the table with the current schema after the drop. oldVersion and newVersion
        // are not consulted.
        onCreate(db);
    }

    public DbHelper(Context context){
        // The null factory gives the default Cursor implementation.
        super(context, DATABASE_NAME, null , DATABASE_VERSION);
    }

    /**
     * sql is the whole statement passed to rawQuery. selectionArgs supplies the values for its ?
     * placeholders.
     */
    public Cursor queryTable(String sql, String[] selectionArgs){
        // The returned Cursor is owned by the caller, who must close it.
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery(sql, selectionArgs);
    }

    //mengosongkan tabel
    public void truncateTabel(String table_name){
        // A null whereClause deletes every row of the named table while keeping its schema.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table_name, null,null);
    }

    /**
     * Plain insert: if the key already exists, the primary-key conflict makes
     * SQLiteDatabase.insert return -1 instead of throwing. The result is discarded, so the
     * existing row stays unchanged.
     */
    public void insertKeyvalue(Keyvalue t){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues nilai = new ContentValues();
        nilai.put(COL_KEY, t.getCol_key());
        nilai.put(COL_VALUE, t.getCol_value());
        nilai.put(COL_DESCRIPTIONS, t.getCol_descriptions());

        //proses insert
        db.insert(TABLE_KEYVALUE, null, nilai);
    }

    /**
     * Deleting before inserting makes this a replace-or-insert. The two statements run separately,
     * without a transaction.
     */
    public void insertKeyvalueInternal(String col_key, String col_value, String col_desc){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_KEYVALUE, COL_KEY + "=?", new String[]{col_key});

        ContentValues nilai = new ContentValues();
        nilai.put(COL_KEY, col_key);
        nilai.put(COL_VALUE, col_value);
        nilai.put(COL_DESCRIPTIONS, col_desc);

        //proses insert
        db.insert(TABLE_KEYVALUE, null, nilai);
    }

    /**
     * With col_key as the primary key, at most one row matches. Returns "" when the key is absent,
     * and the stored value, possibly null, otherwise.
     */
    public String getValueFromKey(String key){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_KEYVALUE,
                new String[]{
                        COL_KEY,
                        COL_VALUE,
                        COL_DESCRIPTIONS
                },
                COL_KEY + "=?",
                new String[]{key},
                null,
                null,
                COL_KEY);
        if (c == null){
            return "";
        }
        if (c.getCount()==1){
            c.moveToPosition(0);
            String value = c.getString(c.getColumnIndex(COL_VALUE));
            c.close();
            return value;
        }
        c.close();
        return "";
    }

    /**
     * Returns the number of rows changed, which is 0 if the key does not exist; no row is inserted
     * in that case.
     */
    public int updateKeyvalue(Keyvalue t){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues nilai = new ContentValues();
        nilai.put(COL_VALUE, t.getCol_value());
        nilai.put(COL_DESCRIPTIONS, t.getCol_descriptions());
        return db.update(TABLE_KEYVALUE,
                nilai,
                COL_KEY + "=?",
                new String[]{t.getCol_key()});
    }

    public int deleteKeyvalue(String key){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_KEYVALUE,
                COL_KEY + "=?",
                new String[]{key});
    }

    /**
     * Prefix match: key "ab" deletes "ab", "ab1" and "abc". Any % or _ inside key also acts as a
     * wildcard, and SQLite LIKE ignores ASCII case.
     */
    public int deleteKeyvalueLike(String key){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_KEYVALUE,
                COL_KEY + " LIKE ?",
                new String[]{key + "%"});
    }


    /**
     * Cursor with zero or one row, ordered by key; the caller must close it.
     */
    public Cursor getKeyvalue(String key){
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query(TABLE_KEYVALUE,
                new String[]{
                        COL_KEY,
                        COL_VALUE,
                        COL_DESCRIPTIONS
                },
                COL_KEY + "=?",
                new String[]{key},
                null,
                null,
                COL_KEY);
    }

}
