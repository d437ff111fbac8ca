/*
 * Keeps download ids in a private SharedPreferences file named after the package plus "_update",
 * with one long entry per path name.
 */
package com.galrarel.tech.update;

import android.content.Context;
import android.content.SharedPreferences;

class PrefsCache implements Cache {
    private SharedPreferences prefs;

    PrefsCache(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_update", Context.MODE_PRIVATE);
    }

    @Override
    public void setDownloadId(String pathName, long downloadId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(pathName, downloadId);
        editor.apply();
    }

    @Override
    public long getDownloadId(String pathName) {
        // A path with no stored id yields 0.
        return prefs.getLong(pathName, 0);
    }
}
