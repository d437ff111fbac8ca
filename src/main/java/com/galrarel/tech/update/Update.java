/*
 * Each builder collects settings in its own UpdateConfig, then update() checks the url scheme and
 * the storage permission before touching any download. The file name is the url's last path
 * segment; if an id recorded for it in PrefsCache is still pending, running or paused, the call
 * reports 0 without a new request. Otherwise a request saves into the app's external Downloads
 * folder, its id is recorded under that name, and with autoInstall a receiver waits for that id to
 * finish.
 */
package com.galrarel.tech.update;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

/**
 * Downloads an app update with the system DownloadManager:
 * with(context).url(u).title(t).wifi().notification().autoInstall().callback(status -> ...).update().
 * The callback gets -1 for a bad url, -2 when the storage permission is missing, and 0 once the
 * download runs (a download of the same file still running is not started twice). With
 * autoInstall the installer opens when the download completes.
 */
public class Update {

    public interface Callback {
        void onStatus(int status);
    }

    private final Context context;
    private final UpdateConfig config = new UpdateConfig();
    private String url;
    private Callback callback;

    private Update(Context context) {
        // Only the application context is kept, so the receiver registered below is tied to it
        // rather than to the caller's screen.
        this.context = context.getApplicationContext();
    }

    public static Update with(Context context) {
        return new Update(context);
    }

    public Update url(String url) {
        this.url = url;
        return this;
    }

    public Update title(String title) {
        config.mTitle = title;
        return this;
    }

    /** Downloads over Wi-Fi only. */
    public Update wifi() {
        config.mOnlyWifi = true;
        return this;
    }

    /** Shows the download in the notifications, also once it has completed. */
    public Update notification() {
        config.mShowNotify = true;
        return this;
    }

    /** Opens the installer when the download completes. */
    public Update autoInstall() {
        config.mAutoInstall = true;
        return this;
    }

    public Update callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void update() {
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            status(-1);
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            status(-2);
            return;
        }
        // A url ending in /files/app.apk?v=2 gives app.apk, since the query is not part of the
        // path.
        config.mFileName = Uri.parse(url).getLastPathSegment();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cache cache = new PrefsCache(context);
        long id = cache.getDownloadId(config.mFileName);
        // 0 is taken as no recorded id; an earlier download that failed or finished falls through
        // to a new request.
        if (id != 0 && isRunning(manager, id)) {
            status(0);
            return;
        }
        // With notification() the notice stays after completion; otherwise it shows only while the
        // download runs.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(config.mTitle)
                .setMimeType("application/vnd.android.package-archive")
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, config.mFileName)
                .setNotificationVisibility(config.mShowNotify
                        ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                        : DownloadManager.Request.VISIBILITY_VISIBLE);
        if (config.mOnlyWifi) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }
        id = manager.enqueue(request);
        // Recording the id lets a later call with the same file name find this download and skip a
        // duplicate.
        cache.setDownloadId(config.mFileName, id);
        if (config.mAutoInstall) {
            installWhenDone(manager, id);
        }
        status(0);
    }

    private void status(int status) {
        if (callback != null) {
            callback.onStatus(status);
        }
    }

    private static boolean isRunning(DownloadManager manager, long id) {
        // The cursor is closed by try-with-resources; a missing row means the id is unknown and
        // gives false.
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                        || status == DownloadManager.STATUS_PAUSED;
            }
        }
        return false;
    }

    private void installWhenDone(DownloadManager manager, long id) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // DOWNLOAD_COMPLETE is sent for every download, so other ids, and a missing extra
                // read as -1, are ignored.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                // Unregistered on the first match, so one registration opens the installer at most
                // once.
                c.unregisterReceiver(this);
                Uri apk = manager.getUriForDownloadedFile(id);
                // getUriForDownloadedFile gives null when the download did not succeed, and then
                // nothing opens.
                if (apk != null) {
                    // NEW_TASK is needed to start an activity from a non-activity context, and the
                    // read grant lets the installer open the download's uri.
                    Intent install = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(apk, "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    c.startActivity(install);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
