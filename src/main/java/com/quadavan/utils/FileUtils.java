package com.quadavan.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * The stream's content as UTF-8 text; the stream is closed.
     */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoding after all bytes are collected keeps a multibyte character split across
            // reads whole.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }

    /**
     * Deletes the file, or the folder with all it holds; false when something stayed.
     */
    public static boolean deleteRecursively(File file) {
        // A null or missing file counts as deleted.
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles gives null for a plain file or an unreadable folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored. A child that stays makes the folder's own delete
                // fail, so false still reports it.
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
