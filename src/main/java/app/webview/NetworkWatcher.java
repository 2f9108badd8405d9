package app.webview;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Connectivity callback - invokes the given actions when the network becomes
 * available or is lost.
 */
public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {

    public final TaskSupplier onlineAction;
    public final TaskSupplier offlineAction;

    public NetworkWatcher(TaskSupplier onOnline, TaskSupplier onOffline) {
        onlineAction = onOnline;
        offlineAction = onOffline;
    }

    /**
     * Unless registered with a Handler, these callbacks arrive off the main thread, so the
     * supplied actions must not touch views directly.
     */
    @Override
    public void onAvailable(Network network) {
        onlineAction.invoke();
    }

    @Override
    public void onLost(Network network) {
        offlineAction.invoke();
    }
}
