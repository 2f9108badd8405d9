package app.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import quamenix.noorzendegi.ir.MainActivity;

import tasks.ViewPostAction;

// مدیریت بارگذاری URL ها/
public final class UrlWebViewClient extends WebViewClient {
    /**
     * Attached to popups that ShellWebChromeClient.onCreateWindow creates.
     */
    public final ShellWebChromeClient chromeClient;

    public UrlWebViewClient(ShellWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    public final void handleUrl(WebView webView, String url) {
        PageEvents pageEvents = this.chromeClient.pageEvents;
        MainActivity mainActivity = pageEvents.activity;
        AppConfig config = mainActivity.config;

        // Load allowed URLs in the app, open the rest externally
        if (UrlUtils.isAllowedInApp(url, config)) {
            mainActivity.loadUrlIfOnline(url);
        } else {
            mainActivity.openExternal(url);
        }

        if (webView != null) {
            // The popup is never attached to a window, so View.post would never run: use the main handler
            mainActivity.mainHandler.post(new ViewPostAction(15, webView));
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // about:blank is ignored, and any other start is taken over by handleUrl.
        if (url != null && !url.equals("about:blank")) {
            handleUrl(view, url);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        handleUrl(view, url);
        // Returning true stops the popup from loading anything itself, so every URL goes through
        // handleUrl.
        return true;
    }
}
