package app.device2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks whether the device has network connectivity.
 */
public class ConnectivityChecker {

	/** Platform wide manager to get details about networks. */
	public ConnectivityManager connectivityManager;

	/**
	 * Constructor.
	 * 
	 * @param context App's context.
	 */
	public ConnectivityChecker(final Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** @return Whether device is connected or connecting to a network. */
	public boolean isOnline() {
		final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// No active network gives a null NetworkInfo, which counts as offline. A network that is
		// still connecting counts as online, so requests may still fail.
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

}
