package com.ixtatec.assistant;

import android.content.Context;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.sandbox.SandboxPaths;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Save archives: copies of a game's sandbox data, one folder per archive (see ArchivePanel.archiveFile).
 */
public class ArchiveUtils {

    private static File gameDataDir(String pkgName) {
        return new File(SandboxPaths.getRootDir(BoxApplication.getInstance().getSandbox()), "data" + File.separator + pkgName);
    }

    /**
     * Copies the game's data files into the archive folder. Returns false when the game has no data.
     */
    public static boolean saveArchive(Context context, File archive, String pkgName) throws IOException {
        File[] files = gameDataDir(pkgName).listFiles();
        if (files == null || files.length == 0) {
            return false;
        }
        FileUtils.copy(gameDataDir(pkgName), archive);
        return true;
    }

    /**
     * The archive folders in dir, newest first, or null when dir can't be listed.
     */
    public static List<File> listArchives(String dir) {
        File[] files = new File(dir).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (files == null) {
            return null;
        }
        List<File> archives = new ArrayList<>(Arrays.asList(files));
        Collections.sort(archives, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return archives;
    }

    /**
     * Replaces the game's data with the archive's files (dataDir null: the game's own data folder).
     */
    public static boolean restoreArchive(Context context, String archivePath, String pkgName, String dataDir) {
        File target = dataDir == null ? gameDataDir(pkgName) : new File(dataDir);
        try {
            FileUtils.delete(target);
            FileUtils.copy(new File(archivePath), target);
            return true;
        } catch (IOException e) {
            Logger.error("restore archive failed", e);
            return false;
        }
    }
}
