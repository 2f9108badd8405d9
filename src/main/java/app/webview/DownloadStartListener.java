/*
 * Passes each WebView download callback, with the WebView it came from, to the ActivityContext's
 * startDownload; the reported content length is not forwarded.
 */
package app.webview;

import android.webkit.DownloadListener;
import android.webkit.WebView;

import helpers.ActivityContext;

/**
 * Forwards WebView download requests to the host.
 */
public final class DownloadStartListener implements DownloadListener {
    public final ActivityContext host;
    public final WebView webView;

    public DownloadStartListener(ActivityContext host, WebView webView) {
        this.host = host;
        this.webView = webView;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        host.startDownload(webView, url, userAgent, contentDisposition, mimeType);
    }
}
