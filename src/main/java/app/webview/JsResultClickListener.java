/*
 * Resolves a JavaScript dialog's JsResult when one of its buttons is pressed, with kind choosing
 * whether to confirm or cancel it; a null result makes the click a no-op.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

// kinds 1 and 3 cancel the JsResult, all others confirm it
public final class JsResultClickListener implements DialogInterface.OnClickListener {
    /**
     * ShellWebChromeClient uses 0 and 1 for the before-unload Leave and Stay buttons, 2 and 3 for
     * confirm OK and Cancel, and 4 for the alert OK button.
     */
    public final int kind;
    public final JsResult result;

    public  JsResultClickListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        JsResult jsResult ;
        switch (this.kind) {
            case 0:
                jsResult  = this.result;
                if (jsResult != null) {
                    // Confirming tells the page the user accepted: for beforeunload the navigation
                    // goes on, and for confirm() the call returns true.
                    jsResult.confirm();
                    return;
                }
                return;
            case 1:
                jsResult  = this.result;
                if (jsResult != null) {
                    jsResult.cancel();
                    return;
                }
                return;
            case 2:
                jsResult  = this.result;
                if (jsResult != null) {
                    jsResult.confirm();
                    return;
                }
                return;
            case 3:
                jsResult  = this.result;
                if (jsResult != null) {
                    jsResult.cancel();
                    return;
                }
                return;
            default:
                jsResult  = this.result;
                if (jsResult != null) {
                    jsResult.confirm();
                    return;
                }
                return;
        }
    }
}
