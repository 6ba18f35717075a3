/*
 * Holds one global ad switch, true at start, that any code can read or change.
 */
package com.ixtatec.assistant.sdk;

public class AdSettings {
    public static boolean adEnabled = true;
}
