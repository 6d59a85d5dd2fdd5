/*
 * Deletes the app's internal cache contents and named databases through Context.
 */
package com.dalnozo.zxxt.Common;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的缓存和数据库
 */
public class ClearCache {

    //清除 /data/data/包名/cache 下的内容
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    //按名字删除数据库
    public static void cleanDbByName(Context context, String dbName) {
        context.deleteDatabase(dbName);
    }

    //删除目录下的文件和子目录，目录本身保留
    private static void deleteFilesByDirectory(File directory) {
        // A null or unlistable directory ends the recursion.
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return;
        }
        for (File item : files) {
            if (item.isDirectory()) {
                // Children are removed first because a directory must be empty before File.delete
                // succeeds; delete results are ignored, so failures pass silently.
                deleteFilesByDirectory(item);
            }
            item.delete();
        }
    }
}
