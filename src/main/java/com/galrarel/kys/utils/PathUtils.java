/*
 * Builds app storage paths and creates each directory on demand: a root chosen between external
 * storage and the internal files dir, then a users tree with a per-user databases folder, and an
 * images folder. Each getter creates only its own last level with mkdir and relies on calling its
 * parent getter first, so the chain builds the tree one level at a time. A failed mkdir is only
 * logged, and the path is returned anyway.
 */
package com.galrarel.kys.utils;

import android.content.Context;
import android.os.Environment;

import com.galrarel.common.utils.LogUtils;

import java.io.File;

public class PathUtils {

    private static final String USERS = "users";
    private static final String DATABASES = "databases";
    private static final String IMAGES = "images";

    public static String getFilesDir(Context context, boolean isExternal) {
        boolean sdcardIsOk = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String path;
        // The external root is used only when it was requested and storage reports MEDIA_MOUNTED;
        // otherwise the internal files dir is returned, even for isExternal true.
        if (isExternal && sdcardIsOk) {
            path = Environment.getExternalStorageDirectory().toString() + File.separator + context.getPackageName();
            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    LogUtils.i(path);
                }
            }
        } else {
            path = context.getFilesDir().getPath();
        }
        return path;
    }

    public static String getUserDir(Context context) {
        // Always under internal storage, since isExternal is passed as false.
        String path = getFilesDir(context, false) + File.separator + USERS;
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                LogUtils.i(path);
            }
        }
        return path;
    }

    public static String getUserDir(Context context, String username) {
        String path = getUserDir(context) + File.separator + username;
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                LogUtils.i(path);
            }
        }
        return path;
    }

    public static String getUserDatabaseDir(Context context, String username) {
        String path = getUserDir(context, username) + File.separator + DATABASES;
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                LogUtils.i(path);
            }
        }
        return path;
    }

    public static String getImagesDir(Context context) {
        // Requests external storage, so images fall back to internal storage when it is not
        // mounted.
        String path = getFilesDir(context, true) + File.separator + IMAGES;
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                LogUtils.i(path);
            }
        }
        return path;
    }
}
