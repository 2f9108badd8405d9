package app.webview;

import android.webkit.PermissionRequest;

import quamenix.noorzendegi.ir.R;

import java.util.ArrayList;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Completes the pending WebView permission request once the runtime permission result is known.
public final class PermissionResultHandler implements Function1 {

    public final Object host;        // outer ShellWebChromeClient
    public final Object permissions; // requested permission names (ArrayList)

    public PermissionResultHandler(Object host, Object permissions) {
        this.host = host;
        this.permissions = permissions;
    }

    @Override public Object invoke(Object p1) {
        boolean granted = (Boolean) p1;
        ShellWebChromeClient c = (ShellWebChromeClient) host;
        PermissionRequest request = c.permissionRequest;
        c.permissionRequest = null;
        if (request != null) {
            if (granted) {
                request.grant(request.getResources());
            } else {
                request.deny();
                // camera-specific denial message when the camera was among the requested permissions
                ArrayList requested = (ArrayList) permissions;
                int res = requested.contains("android.permission.CAMERA")
                        ? R.string.permission_denied_camera
                        : R.string.permission_denied_microphone;
                c.permissions.showMessage(res);
            }
        }
        return Unit.INSTANCE;
    }
}
