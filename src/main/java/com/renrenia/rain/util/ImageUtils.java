/*
 * Saves a bitmap as a JPEG at quality 90 in the application's external cache directory under name
 * plus ".jpg", replacing any file of that name, and returns its absolute path.
 */
package com.renrenia.rain.util;

import android.graphics.Bitmap;

import com.renrenia.rain.base.RainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能：图片保存
 */
public class ImageUtils {

    /**
     * 功能：把图片存成 jpg 文件，返回文件路径
     */
    public static String saveAndgetMyBitmap(String name, Bitmap bitmap) {
        File file = new File(RainApplication.getInstance().getExternalCacheDir(), name + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path comes back whether or not the write succeeded.
        return file.getAbsolutePath();
    }
}
