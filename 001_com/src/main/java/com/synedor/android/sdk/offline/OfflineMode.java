/*
 * Reports whether the device has an active network and what kind it is, using the system
 * ConnectivityManager fetched once in the constructor. Each call reads the active network again,
 * so results follow changes in connectivity.
 */
package com.synedor.android.sdk.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class OfflineMode {
    private Context context;
    private ConnectivityManager connectivityManager;

    public OfflineMode(Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean connectionExists() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection at all, and a network that is still connecting
        // also counts as connected.
        boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());

        return isConnected;
    }

    public String getConnectionType() {
        // e.g. "WIFI" or "MOBILE", or null while there is no active network
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        String activeType = (activeNetwork != null) ? activeNetwork.getTypeName() : null;

        return activeType;
    }
}
