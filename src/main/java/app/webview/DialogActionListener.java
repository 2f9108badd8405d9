/*
 * Reacts to a dialog button by the value of kind: 0 cancels a pending JavaScript prompt, 1 cancels
 * HTTP authentication, 2 finishes the main activity, and any other value opens the app's system
 * settings page. target is cast to the type that kind expects, so the two constructor arguments
 * must match.
 */
package app.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import quamenix.noorzendegi.ir.MainActivity;
import quamenix.noorzendegi.ir.R;

import helpers.ActivityContext;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                JsResult jsResult = (JsPromptResult) target;
                // A null prompt result is allowed, and the click then does nothing.
                if (jsResult != null) {
                    jsResult.cancel();
                    return;
                }
                return;
            case 1:
                ((HttpAuthHandler) target).cancel();
                return;
            case 2:
                ((MainActivity) target).finish();
                return;
            default:
                // Opens the app's system settings page; shows a hint if that fails
                ActivityContext permissions = (ActivityContext) target;
                try {
                    // Uri.fromParts builds a package: Uri from this app's package name, which
                    // selects the app's own details page in system settings.
                    permissions.activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", permissions.activity.getPackageName(), null)));
                } catch (Exception e) {
                    permissions.activity.showToast(permissions.activity.getString(R.string.permission_denied_help));
                }
                return;
        }
    }
}
