package app.webview;

import android.webkit.JavascriptInterface;

import quamenix.noorzendegi.ir.MainActivity;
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
        if (!token.equals((String)this.host.blobToken) || data == null) {
            return;
        }
        byte[] bytes = ActivityContext.decode(data);
        if (bytes == null) {
            return;
        }
        ActivityContext activityContext = host;
            MainActivity activity = (MainActivity) activityContext.activity;
            activity.runOnUiThread(new DownloadTask(host, bytes, fileName, mimeType));
    }
}
