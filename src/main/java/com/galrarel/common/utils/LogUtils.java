/*
 * Appends timestamped log lines to one file per day on external storage, in a folder named after
 * the app's package and version. init must run first to supply the Context; until then getLogDir
 * returns null and log2File writes nothing. log2File is synchronized, so lines from concurrent
 * callers never mix within the file. Errors are printed and swallowed rather than thrown.
 */
package com.galrarel.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtils
{
    /**
     * Held for the process lifetime; while null, file logging is skipped.
     */
    private static Context context;
    private static boolean save2file;

    public static void init(Context context, boolean save2file)
    {
        LogUtils.context = context;
        LogUtils.save2file = save2file;
    }

    /**
     * 保存记录至本地
     *
     * @param info 日志消息
     */
    public static synchronized void log2File(String tag, String info)
    {
        String logDir = getLogDir();
        if (TextUtils.isEmpty(logDir))
        {
            return;
        }
        File logDirFile = new File(logDir);
        // Creates the package and log parent folders as well; if creation fails, the entry is
        // dropped without notice.
        if (!(logDirFile.exists()) && !(logDirFile.mkdirs()))
        {
            return;
        }
        try
        {
            SimpleDateFormat formatter;

            formatter = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());
            Date date = new Date();
            String dateString = formatter.format(date);
            // The date pattern gives one file per calendar day, named in the default locale.
            String fileString = logDir + File.separator + dateString
                    + ".log";

            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            date = new Date();
            String timeString = formatter.format(date);
            // Each entry is one CRLF-ended line: time, tag and message, separated by single
            // spaces.
            String contentString = timeString + " " + tag + " " + info
                    + "\r\n";

            // Append mode keeps the day's earlier entries; the finally block closes the writer
            // even if the write fails.
            FileWriter fileWriter = new FileWriter(fileString, true);
            try
            {
                fileWriter.write(contentString);
            }
            finally
            {
                fileWriter.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Console logging is disabled; these methods do nothing.
    public static void i(String msg)
    {
    }

    public static void w(String msg)
    {
    }

    public static void e(String msg)
    {
    }

    private static String getLogDir()
    {
        if (context == null)
        {
            return null;
        }
        // With no mounted storage there is no place to write, so the method returns null.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            return null;
        }
        try
        {
            String appPkg = context.getPackageName();
            String appVer = context.getPackageManager().getPackageInfo(appPkg, 0).versionName;
            int appVerNo = context.getPackageManager().getPackageInfo(appPkg, 0).versionCode;
            // Each app version logs into its own folder named versionName-versionCode.
            return Environment.getExternalStorageDirectory().getPath() +
                    File.separator + appPkg + File.separator + "log" +
                    File.separator + appVer + "-" + appVerNo;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    private static final String TAG = "lny";
}
