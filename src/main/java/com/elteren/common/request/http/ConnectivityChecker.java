package com.elteren.common.request.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helper class for checking network connectivity
 */
public class ConnectivityChecker {

	private transient Context context;

	/**
	 * Default constructor.
	 *
	 * @param context
	 */
	public ConnectivityChecker(Context context) {

		this.context = context;
	}

	/**
	 * Method to check if network is connected.
	 *
	 * @return true - if network is Connected
	 * @return false - if network is NOT Connected
	 */
	public boolean hasConnectedNetwork() {

		// Returns false when the connectivity service is unavailable.
		ConnectivityManager connMgr = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connMgr != null) {

			NetworkInfo[] allNetworkInfos = connMgr.getAllNetworkInfo();

			if (allNetworkInfos != null) {

				for (int i = 0; i < allNetworkInfos.length; i++) {

					// Any connected network of any type counts, not only Wi-Fi or mobile.
					if (allNetworkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

				}

			}

		}

		return false;

	}

	/**
	 * Method to check if WIFI or Mobile Connected.
	 *
	 * @return true - if Mobile or WIFI is Connected
	 * @return false - if both are NOT connected
	 */
	public boolean isWifiOrMobileConnected() {

		ConnectivityManager connManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Only Wi-Fi and mobile are checked; other network types count as disconnected. A null
		// NetworkInfo, for a radio the device lacks, counts as disconnected.
		NetworkInfo wifiInfo = connManager
		.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		NetworkInfo mobileInfo = connManager
		.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if ((wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected())) {

			return true;

		}

		return false;
	}

}
