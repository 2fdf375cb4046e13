/*
 * Reports whether the device has a connected network by asking the system connectivity service on
 * each call. The lazily made single instance keeps no state of its own.
 */
package net.caldetra.mea.controll.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.caldetra.mea.Main;

/** Whether the device is connected to a network now. */
public final class MeaConnectionManager {

    private static MeaConnectionManager instance;

    public static synchronized MeaConnectionManager getInstance() {
        if (instance == null) instance = new MeaConnectionManager();
        return instance;
    }

    @SuppressWarnings("deprecation")
    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) Main.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network the service returns null, which counts as not connected.
        return network != null && network.isConnected();
    }
}
