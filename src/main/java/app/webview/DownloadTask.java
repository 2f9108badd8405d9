/*
 * Runnable that carries one of two deferred download steps, chosen by which constructor built it.
 * Kind 0 saves decoded bytes through ActivityContext.saveBytes. Kind 1 shows the completion notice
 * through DownloadNotifier. handler and payload are stored as Object and cast back in run
 * according to kind.
 */
package app.webview;

import android.net.Uri;

import helpers.ActivityContext;
import kotlin.text.StringsKt;

public final class DownloadTask implements Runnable {
    public final int kind;

    public final String fileName;
    public final String mimeType;
    public final Object handler;
    public final Object payload;

    public DownloadTask(ActivityContext activity, byte[] data, String fileName, String mimeType) {
        this.kind = 0;
        this.handler = activity;
        this.payload = data;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    public DownloadTask(Uri uri, String fileName, String mimeType, DownloadNotifier downloadNotifier) {
        this.kind = 1;
        this.handler = downloadNotifier;
        this.fileName = fileName;
        this.payload = uri;
        this.mimeType = mimeType;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    // A null or blank name falls back to "download"; for example, "  " becomes
                    // "download".
                    String fileName = this.fileName;
                    if (fileName == null) {
                        fileName = "";
                    }
                    if (StringsKt.isBlank(fileName)) {
                        fileName = "download";
                    }

                    ActivityContext activity = (ActivityContext) this.handler;
                    byte[] data = (byte[]) this.payload;
                    activity.saveBytes(data, fileName, this.mimeType);
                    return;
                }
            default:
                ((DownloadNotifier) this.handler).showDownloadComplete(this.fileName, (Uri) this.payload, this.mimeType);
                return;
        }
    }
}
