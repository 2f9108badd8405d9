/*
 * Runnable that switches the keep-screen-on flag of the bridge activity's window, adding it when
 * keepScreenOn is true and clearing it otherwise.
 */
package app.webview;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Adds or clears the keep-screen-on flag on the activity's window.
 */
public final class KeepScreenOnTask implements Runnable {
    public final WebAppBridge host;
    public final boolean keepScreenOn;

    public KeepScreenOnTask(WebAppBridge host, boolean keepScreenOn) {
        this.host = host;
        this.keepScreenOn = keepScreenOn;
    }

    @Override
    public void run() {
        Activity activity = host.activity;
        // The early return keeps the add and clear branches exclusive, so each run moves the flag
        // in one direction only.
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
