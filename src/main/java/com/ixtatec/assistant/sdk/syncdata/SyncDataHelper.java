package com.ixtatec.assistant.sdk.syncdata;

import android.content.Context;
import android.os.Environment;

import com.ixtatec.assistant.FileUtils;
import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.sandbox.SandboxPaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Brings over the data an installed game left for the box: the files of
 * <external storage>/Android/data/<pkg>/files/sync/<versionCode>, guarded by the code in its auth file.
 */
public class SyncDataHelper {
    private static File syncDir;
    private static String syncPkgName;
    private static List<File> syncFiles;

    /**
     * The sync files of the game (without the auth file), or null when it left none. They are kept
     * for syncDataWithAuth.
     */
    public static List<File> getSyncDataList(Context context, String pkgName, int versionCode) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + pkgName + "/files/sync/" + versionCode);
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<>();
        for (File file : files) {
            if (!"auth".equals(file.getName())) {
                list.add(file);
            }
        }
        syncDir = dir;
        syncPkgName = pkgName;
        syncFiles = list;
        return list;
    }

    /**
     * Copies the last listed files into the game's sandbox data when auth matches the auth file.
     */
    public static void syncDataWithAuth(Context context, String auth) {
        if (syncFiles == null) {
            return;
        }
        try {
            if (auth == null || !auth.trim().equals(readText(new File(syncDir, "auth")).trim())) {
                return;
            }
            File dataDir = new File(SandboxPaths.getRootDir(BoxApplication.getInstance().getSandbox()), "data" + File.separator + syncPkgName);
            for (File file : syncFiles) {
                FileUtils.copy(file, new File(dataDir, file.getName()));
            }
        } catch (IOException e) {
            Logger.error("sync data failed", e);
        }
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
