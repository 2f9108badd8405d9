package app.webview;

import android.webkit.GeolocationPermissions;

import quamenix.noorzendegi.ir.R;

public final class GeolocationPermissionCallback implements e1.l_2 {
    public final GeolocationPermissions.Callback callback;
    public final String origin;
    public final ShellWebChromeClient owner;

    public  GeolocationPermissionCallback(GeolocationPermissions.Callback callback, String origin, ShellWebChromeClient owner) {
        this.callback = callback;
        this.origin = origin;
        this.owner = owner;
    }

    @Override
    public final Object c(Object obj) {
        boolean granted = ((Boolean) obj).booleanValue();
        callback.invoke(origin, granted, granted);
        if (!granted) {
            owner.permissions.showMessage(R.string.permission_denied_location);
        }
        return W0.f_2.c;
    }
}
