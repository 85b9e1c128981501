/*
 * Wraps one private SharedPreferences file, storing and reading string and int values by key. The
 * constructor creates a single Editor, and every setter reuses it. Each setter calls apply, which
 * updates the in-memory values immediately and writes them to disk in the background.
 */
package com.zennevel.quran.murajaah;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    // Sharedpref file name
    private static final String PREF_NAME = "bmgappqm";
    Context context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public SessionManager(Context context){
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void setSessionString(String key, String value){
        editor.putString(key, value);
        editor.apply();
    }

    public String getSessionString(String key, String nullsession){
        //if the key is not set, nullsession is returned
        return pref.getString(key, nullsession);
    }

    public void setSessionInt(String key, int value){
        editor.putInt(key, value);
        editor.apply();
    }

    public int getSessionInt(String key, int nullsession){
        //if the key is not set, nullsession is returned
        return pref.getInt(key, nullsession);
    }

    /**
     * Removes the key whatever type of value it holds; later getters for that key return their
     * default.
     */
    public void unsetSessionString(String key){
        editor.remove(key);
        editor.apply();
    }
}
