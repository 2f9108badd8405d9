/*
 * JavaScript bridge that receives a blob's encoded contents from the page and decodes them into
 * bytes. It then queues a DownloadTask on the UI thread to save the bytes.
 */
package app.webview;

import android.webkit.JavascriptInterface;

import helpers.ActivityContext;
import kotlin.jvm.internal.Intrinsics;

public final class BlobBridge {
    public final ActivityContext host;

    public BlobBridge(ActivityContext host) {
        this.host = host;
    }

    @JavascriptInterface
    public final void onBlobDecoded(String token, String data, String mimeType, String fileName) {
        Intrinsics.checkNotNullParameter(token, "token");
        // A token that differs from the host's blobToken, or null data, is dropped silently.
        if (!token.equals(this.host.blobToken) || data == null) {
            return;
        }
        byte[] bytes = ActivityContext.decode(data);
        if (bytes == null) {
            return;
        }
        host.activity.runOnUiThread(new DownloadTask(host, bytes, fileName, mimeType));
    }
}
