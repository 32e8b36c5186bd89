package com.pelvelin.minjian.utils;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * The cache directory's size for display, and clearing it.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The total size of a file or directory tree, as "0B", "12.5KB", "3.2MB" or "1.1GB".
     */
    public static String getFormattedSize(File file) {
        double size = sizeOf(file);
        DecimalFormat format = new DecimalFormat("#.##");
        if (size < 1024) {
            return format.format(size) + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024 * 1024)) + "MB";
        }
        return format.format(size / (1024 * 1024 * 1024)) + "GB";
    }

    /**
     * Deletes everything inside the directory at dirPath; the directory itself stays.
     */
    public static void clearCache(Context context, String dirPath) {
        File[] children = new File(dirPath).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
