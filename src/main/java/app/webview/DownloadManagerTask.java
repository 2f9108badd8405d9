/*
 * Queues one file download through the system DownloadManager when invoked as a no-argument Kotlin
 * function, sending the WebView's user agent, the cookies stored for the URL and any
 * Content-Disposition value with the request. The returned download id is recorded with the file
 * name in the activity's DownloadNotifier, a toast is shown and notification permission is
 * requested.
 */
package app.webview;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import quamenix.noorzendegi.ir.MainActivity;
import quamenix.noorzendegi.ir.R;
import helpers.ActivityContext;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Enqueues a download with DownloadManager, falling back to opening the URL externally. */
public final class DownloadManagerTask implements Function0 {
    public final ActivityContext host;
    public final String url;
    public final String userAgent;
    public final String contentDisposition;
    public final String mimeType;
    public final String fileName;

    public DownloadManagerTask(ActivityContext host, String url, String userAgent, String contentDisposition, String mimeType, String fileName) {
        this.host = host;
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        this.fileName = fileName;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = host.activity;
        DownloadNotifier notifier = activity.downloadNotifier;
        // getSystemService can return null, in which case the URL is opened externally.
        DownloadManager dm = activity.getSystemService(DownloadManager.class);

        if (dm == null) {
            activity.openExternal(url);
            return Unit.INSTANCE;
        }
        try {
            // The Request constructor rejects URIs that are not HTTP or HTTPS, e.g. a data: or
            // blob: URL, which then lands in the catch and opens externally.
            Uri parsed = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(parsed);
            request.setMimeType(mimeType);

            request.setTitle(fileName);
            request.setDescription(activity.getString(R.string.app_name));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.addRequestHeader("User-Agent", userAgent);
            // Cookies for the URL come from the shared WebView CookieManager so the download
            // carries the same session as the page; a null result adds no Cookie header.
            String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                request.addRequestHeader("Cookie", cookie);
            }
            if (contentDisposition != null) {
                request.addRequestHeader("Content-Disposition", contentDisposition);
            }
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(true);
            // From Android 10 the public Downloads folder is used without a permission check; on
            // older versions it needs WRITE_EXTERNAL_STORAGE, otherwise the file goes to the
            // app-specific Downloads folder.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? true : host.permissions.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"))) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            } else {
                request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileName);
            }
            long downloadId = dm.enqueue(request);
            // The id is the key later used to match this download to its file name.
            notifier.pendingDownloads.put(downloadId, fileName);
            String message = activity.getString(R.string.downloading_file, fileName);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            activity.requestNotificationPermission();
        } catch (Exception e) {
            activity.openExternal(url);
        }
        return Unit.INSTANCE;
    }
}
