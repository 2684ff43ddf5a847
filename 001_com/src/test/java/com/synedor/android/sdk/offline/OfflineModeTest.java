/*
 * Checks that OfflineMode reads the active network from the ConnectivityManager at each call, by
 * swapping Robolectric's active NetworkInfo under one instance built before the changes.
 */
package com.synedor.android.sdk.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OfflineModeTest {
    @Test
    public void readsTheActiveConnection() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        OfflineMode offline = new OfflineMode(context);
        // Robolectric's default connectivity already has an active network, so a connection exists
        // before anything is set.
        assertTrue(offline.connectionExists());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Android names the type; Robolectric's NetworkInfo leaves it unset.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // The type name comes from the NetworkInfo set here, after construction, so it is read at
        // call time.
        connectivity.setActiveNetworkInfo(wifi);
        assertEquals("WIFI", offline.getConnectionType());
        // With no active network, connectionExists turns false and getConnectionType returns null.
        connectivity.setActiveNetworkInfo(null);
        assertFalse(offline.connectionExists());
        assertNull(offline.getConnectionType());
    }
}
