package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core2.App2;

public final class NetworkUtils {
    /**
     * Uses App2's context. Returns false when there is no active network, and true while one is
     * still connecting.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo netInfo = ((ConnectivityManager) App2.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
