/*
 * Checks the active network and either calls the listener on the caller's thread or shows a
 * localized toast; the listener is never told about the offline case.
 */
package com.talnora.android.followme;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Calls the listener when the device has a connected network, else tells the user there is none.
 */
public class ConnectivityCheck {

	public interface ConnectivityDeterminedListener {
		public void onConnectionEstablished();
	}

	public static void isConnected(Context ctx, ConnectivityDeterminedListener listener) {
		// getActiveNetworkInfo gives null when there is no default network, hence the null check
		// before isConnected.
		NetworkInfo network = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network != null && network.isConnected()) {
			listener.onConnectionEstablished();
		} else {
			Toast.makeText(ctx, SyncEngine.localizeString(ctx, "noConnection", "No internet connection is available."), Toast.LENGTH_LONG).show();
		}
	}
}
