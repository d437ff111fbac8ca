/*
 * Captures a view's drawing cache as a PNG in the images directory and offers it through a system
 * share chooser. share depends on screenshot returning a path. A failure there, from unmounted
 * storage to a missing bitmap or a write error, makes share return false without starting
 * anything.
 */
package com.galrarel.kys.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;

import com.galrarel.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShareUtils {

    /**
     * 分享view的图片截图
     * @param context 上下文
     * @param view 需截图分享的View
     * @return {@link true}成功，{@link false}失败
     */
    public static boolean share(Context context, View view) {
        String path = screenshot(context, view);
        if (path == null) return false;
        LogUtils.i("path:" + path);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.setType("image/*");
        context.startActivity(Intent.createChooser(intent, "分享到"));
        return true;
    }
    
    // 截图
    @Nullable
    private static String screenshot(Context context, View view) {
        // Returns null when external storage is not mounted, so the file is never written to the
        // internal fallback that getImagesDir would choose.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!sdCardExist) {
            return null;
        }

        String imagesDir = PathUtils.getImagesDir(context);
        File dir = new File(imagesDir);
        if (!dir.exists()) {
            // mkdirs also creates missing parents, covering a failed mkdir inside getImagesDir.
            if (!dir.mkdirs()) {
                return null;
            }
        }
        
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
        // Names have one-second resolution, so two captures in the same second share a path and
        // the later write replaces the earlier file.
        String path = imagesDir + File.separator + df.format(new Date()) + ".png";

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        boolean res = true;
        // A null drawing cache makes the capture fail without writing a file.
        if (bitmap != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path);
                // The quality value 100 is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                res = false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure to close also counts as a failed capture.
                        res = false;
                    }
                }
            }
        } else {
            res = false;
        }
        if (!res) {
            return null;
        }
        // Confirms the file is present before handing out its path.
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return path;
    }
}
