package com.ixtatec.assistant.sandbox;

/**
 * The package manager failed and no fallback answered.
 */
public class PackageManagerDied extends Exception {
    public PackageManagerDied(String message, Throwable cause) {
        super(message, cause);
    }
}
