package app.webview;

import android.webkit.JavascriptInterface;

/**
 * JavaScript interface through which the page reports whether it can still scroll up.
 */
public final class ScrollStateBridge {
    public final MainLayout host;

    public ScrollStateBridge(MainLayout host) {
        this.host = host;
    }

    /**
     * Called by page script on a WebView background thread, not the UI thread.
     */
    @JavascriptInterface
    public final void setCanScrollUp(boolean canScrollUp) {
        host.canScrollUp.set(canScrollUp);
    }
}
