/*
 * File helpers: recursive deletion, and the app's external files directory with internal storage
 * as a fallback.
 */
package com.tencent.klevin.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /** 文件夹连同其内容一起删除 */
    public static boolean delete(File file) {
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion there. If a child fails to delete, the parent stays non-empty and the final
        // delete returns false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** 外部存储不可用时退回内部目录 */
    public static File getExternalDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : getInternalDir(context);
    }

    public static File getInternalDir(Context context) {
        return context.getFilesDir();
    }
}
