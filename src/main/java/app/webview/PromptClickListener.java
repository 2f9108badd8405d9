/*
 * Settles a dialog button press, casting target and payload as the kind requires: a JsPromptResult
 * with an EditText payload for the prompt answer, or a MainActivity with a String URL payload for
 * the other case.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import quamenix.noorzendegi.ir.MainActivity;

// kind 0: JsPromptResult.confirm(text) for the prompt's OK button; otherwise the URL is opened externally
public final class PromptClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public  PromptClickListener(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                JsPromptResult jsPromptResult = (JsPromptResult) target;
                if (jsPromptResult != null) {
                    // The text is read when the button is pressed, not when the dialog was built,
                    // so prompt() in the page returns whatever the user typed, possibly an empty
                    // string.
                    jsPromptResult.confirm(((EditText) payload).getText().toString());
                    return;
                }
                return;
            default:
                ((MainActivity) target).openExternal((String) payload);
        }
    }
}
