/*
 * Cancels the stored JsResult when its dialog is dismissed by any means, so the waiting page call
 * gets an answer; a null result is skipped.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsResultDismissListener implements DialogInterface.OnDismissListener {
    public final JsResult result;

    public  JsResultDismissListener(JsResult result) {
        this.result = result;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        JsResult jsResult = this.result;
        if (jsResult != null) {
            jsResult.cancel();
        }
    }
}
