package com.selroren.util;

import java.io.File;

public class FileUtil {

    /**
     * Deletes a file, or a directory with all it holds.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
