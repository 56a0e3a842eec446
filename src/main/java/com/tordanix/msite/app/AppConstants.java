/*
 * Fixes where the app keeps its picture copies and the camera's output file, and creates that
 * folder once when the class first loads.
 */
package com.tordanix.msite.app;

import android.os.Environment;

import java.io.File;

/**
 * Description: 应用的文件位置
 */
public class AppConstants {

    /**
     * 图片副本存放的目录
     */
    public static final String appDirectoryPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/msite";

    /**
     * 拍照时相机写入的文件
     */
    public static final String cameraTempPath = appDirectoryPath + "/camera_temp.jpg";

    static {
        new File(appDirectoryPath).mkdirs();
    }
}
