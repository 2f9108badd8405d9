package app.webview;

import android.webkit.PermissionRequest;

import quamenix.noorzendegi.ir.R;

import java.util.ArrayList;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Completes the pending WebView permission request once the runtime permission result is known.
public final class PermissionResultHandler implements Function1 {

    public final ShellWebChromeClient host;
    public final ArrayList permissions; // requested permission names

    public PermissionResultHandler(ShellWebChromeClient host, ArrayList permissions) {
        this.host = host;
        this.permissions = permissions;
    }

    @Override public Object invoke(Object p1) {
        boolean granted = (Boolean) p1;
        PermissionRequest request = host.permissionRequest;
        // Cleared before answering, so each pending request is granted or denied at most once,
        // even if another result arrives.
        host.permissionRequest = null;
        // Null when no request is pending.
        if (request != null) {
            if (granted) {
                // Grants every resource the page asked for, not only those matching the runtime
                // permissions.
                request.grant(request.getResources());
            } else {
                request.deny();
                // camera-specific denial message when the camera was among the requested permissions
                int res = permissions.contains("android.permission.CAMERA")
                        ? R.string.permission_denied_camera
                        : R.string.permission_denied_microphone;
                host.permissions.showMessage(res);
            }
        }
        return Unit.INSTANCE;
    }
}
