package com.ixtatec.assistant.sdk.sandbox;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the sandbox on external storage. A game's data lives in getRootDir(...)/data/<package>.
 */
public class SandboxPaths {

    public static File getRootDir(String sandbox) {
        return new File(Environment.getExternalStorageDirectory(), sandbox);
    }
}
