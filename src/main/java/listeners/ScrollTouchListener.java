/*
 * Touch listener that, on each first-finger down, runs a page script at the touch point and hands
 * its true or false answer to a BooleanValueCallback for the shell.
 */
package listeners;

import android.view.MotionEvent;
import android.view.View;

import app.webview.BooleanValueCallback;
import app.webview.MainLayout;

/** On touch down, asks the page whether the touched element can still scroll up. */
public final class ScrollTouchListener implements View.OnTouchListener {
    public final int kind;
    public final MainLayout shell;

    public ScrollTouchListener(int kind, MainLayout shell) {
        this.kind = kind;
        this.shell = shell;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Event coordinates are device pixels while elementFromPoint takes CSS pixels, so both
            // are divided by density and truncated; at density 3.0, an x of 540 becomes 180.
            float density = view.getResources().getDisplayMetrics().density;
            // The script turns any thrown error, including a page that lacks the helper function,
            // into false; the answer arrives later, asynchronously.
            shell.webView.evaluateJavascript("(function(){try{return window.__quamenixCanScrollUp("
                    + "document.elementFromPoint(" + (int) (event.getX() / density) + "," + (int) (event.getY() / density)
                    + ")) ? true : false;}catch(e){return false;}})()", new BooleanValueCallback(shell));
        }
        // Returning false leaves the event unconsumed, so the view still receives it for scrolling
        // and taps.
        return false;
    }
}
