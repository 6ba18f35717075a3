/*
 * Recursive delete and copy for java.io Files, used to replace whole folders. Both walk a
 * directory's children before returning.
 */
package com.ixtatec.assistant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are removed first because a directory must be empty to be deleted. The boolean
        // result is not checked, so a failed delete raises nothing.
        file.delete();
    }

    /**
     * Copies a file, or a directory with everything in it, to dst. Existing files are overwritten.
     */
    public static void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            // The directories are created first so that each child copy has a parent to write
            // into.
            dst.mkdirs();
            for (File child : src.listFiles()) {
                copy(child, new File(dst, child.getName()));
            }
            return;
        }
        // Creates any missing parent folders so that a single file can be copied to a new path.
        dst.getParentFile().mkdirs();
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The nested finally blocks close out before in. in is still closed when opening
                // out throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
