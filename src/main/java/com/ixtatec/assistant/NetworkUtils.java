/*
 * Reports whether the device currently has a connected network.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public class NetworkUtils {

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
