/*
 * Small checks used around network requests: a null-or-empty string test, proxy detection from JVM
 * system properties, and VPN detection via ConnectivityManager.
 */
package com.xy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 是否设置了代理
     */
    public static boolean isWifiProxy(Context context) {
        // Only the http.* properties are read, so a proxy set only through https.proxyHost is not
        // reported here.
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        return !isEmpty(host) && !isEmpty(port);
    }

    /**
     * 是否连着VPN
     */
    public static boolean checkVPN(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo, meaning no VPN network is known, counts as no VPN.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        return info != null && info.isConnected();
    }
}
