/*
 * Handles a dialog button press in one of two ways, chosen by kind. Kind 0 passes the user name
 * and password typed into two EditText fields to a pending HTTP auth handler. Any other kind opens
 * a downloaded file's Uri with an app that views its MIME type. The three Object fields are cast
 * according to kind, so the constructor caller must pass matching types or onClick throws
 * ClassCastException.
 */
package app.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;
import android.widget.Toast;

import quamenix.noorzendegi.ir.R;
import kotlin.Unit;

public final class AuthOrIntentClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 is HTTP auth, and every other value is the open-file case.
     */
    public final int kind;
    public final  Object first;
    public final  Object target;
    public final  Object second;

    public AuthOrIntentClickListener(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                // HTTP auth: first holds the user name, second the password
                String userName = ((EditText) first).getText().toString();
                String password = ((EditText) second).getText().toString();
                ((HttpAuthHandler) target).proceed(userName, password);
                return;
            default:
                // Opens a downloaded file with a viewer app
                Context context = ((DownloadNotifier) target).activity;
                Uri uri = (Uri) first;
                String mimeType = (String) second;
                Object result;
                // The try records either Unit or the caught Throwable, and only the Throwable case
                // leads to the toast, for example when no installed app handles the MIME type.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(uri, mimeType);
                    // Grants the viewer app read access to the content Uri for this intent;
                    // without it the viewer could be refused access to the file.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    result = Unit.INSTANCE;
                } catch (Throwable error) {
                    result = error;
                }
                if (result instanceof Throwable) {
                    String string = context.getString(R.string.dl_open_error);
                    Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
        }
    }
}
