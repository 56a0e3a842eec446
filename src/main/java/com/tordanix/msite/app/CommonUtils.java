/*
 * Small static helpers for screen density, writing a bitmap to a JPEG file and deleting a file by
 * path.
 */
package com.tordanix.msite.app;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description: 常用工具
 */
public class CommonUtils {

    public static float getDensity(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }

    /**
     * 把图片存为JPEG文件
     */
    public static void saveBitmap(File file, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Writes at quality 90 of 100; an IOException is only printed, so callers get no sign
            // of the outcome.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFileAtPath(String path) {
        new File(path).delete();
    }
}
