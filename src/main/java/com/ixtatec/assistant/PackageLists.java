package com.ixtatec.assistant;

import java.util.Arrays;
import java.util.List;

/**
 * Package lists the sandbox checks for.
 */
public class PackageLists {
    /**
     * Google services packages (GmsChecker).
     */
    public static final List<String> packages = Arrays.asList(
            "com.google.android.gms",
            "com.android.vending",
            "com.google.android.gsf");
}
