/*
 * Receives the Boolean outcome of a location permission request and forwards it to the WebView
 * geolocation callback for the stored origin. When the request is refused, it also shows a denial
 * message through the chrome client's permission helper.
 */
package app.webview;

import android.webkit.GeolocationPermissions;

import quamenix.noorzendegi.ir.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class GeolocationPermissionCallback implements Function1 {
    public final GeolocationPermissions.Callback callback;
    public final String origin;
    public final ShellWebChromeClient owner;

    public  GeolocationPermissionCallback(GeolocationPermissions.Callback callback, String origin, ShellWebChromeClient owner) {
        this.callback = callback;
        this.origin = origin;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean granted = ((Boolean) obj).booleanValue();
        // The same value is passed as allow and retain, so the WebView remembers the decision for
        // this origin, including a denial.
        callback.invoke(origin, granted, granted);
        if (!granted) {
            owner.permissions.showMessage(R.string.permission_denied_location);
        }
        return Unit.INSTANCE;
    }
}
