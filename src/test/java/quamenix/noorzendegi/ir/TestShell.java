/*
 * Builds MainActivity for tests. online sets the connectivity the app sees, controller seeds the
 * config cache and the push flag before building the activity, and start combines the two and runs
 * the activity to resumed.
 */
package quamenix.noorzendegi.ir;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.robolectric.RuntimeEnvironment;

import app.push.BroadcastPushState;
import app.webview.ConfigLoader;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Starts MainActivity as the app does, on a given app_config.json (null: the shipped one). */
public final class TestShell {
    private TestShell() {
    }

    /** Whether the device reports an internet connection. */
    public static void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A new capability set has no internet capability, and only online adds it. The set is
        // attached to the active network, so the app's connectivity checks read it.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    public static ActivityController<MainActivity> controller(String configJson, Intent intent) throws JSONException {
        // Non-null JSON is parsed into ConfigLoader's static cache and null clears that cache, so
        // each activity gets this test's config instead of one left over from an earlier start.
        ConfigLoader.cachedConfig = configJson == null ? null : BroadcastPushState.parseConfig(new JSONObject(configJson));
        // Resets the static push flag, so every activity built here starts from the same push
        // state.
        BroadcastPushState.active = false;
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    /** Online, started and resumed. */
    public static MainActivity start(String configJson) throws JSONException {
        online(true);
        return controller(configJson, null).setup().get();
    }
}
