package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core2.CoreApp;

public final class NetworkUtils {
    /**
     * Uses CoreApp's context. Returns false when there is no active network, and true while one is
     * still connecting.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo netInfo = ((ConnectivityManager) CoreApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
