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
        String user_agent = userAgent;
        String mime_type = mimeType;
        String filename = fileName;

        MainActivity activity = (MainActivity) host.activity;
        Object systemService = activity.getSystemService(DownloadManager.class);
        DownloadNotifier notifier = activity.downloadNotifier;
        DownloadManager dm = (DownloadManager) systemService;

        String url = this.url;
        if (dm == null) {
            activity.openExternal(url);
            return Unit.INSTANCE;
        }
        try {
            Uri parsed = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(parsed);
            request.setMimeType(mime_type);

            request.setTitle(filename);
            request.setDescription(activity.getString(R.string.app_name));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.addRequestHeader("User-Agent", user_agent);
            String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                request.addRequestHeader("Cookie", cookie);
            }
            String contentDisposition = this.contentDisposition;
            if (contentDisposition != null) {
                request.addRequestHeader("Content-Disposition", contentDisposition);
            }
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(true);
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? true : ((ActivityContext) host.permissions).hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"))) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            } else {
                request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, filename);
            }
            long enqueue = dm.enqueue(request);
            Long downloadId = Long.valueOf(enqueue);
            notifier.pendingDownloads.put(downloadId, filename);
            MainActivity activity2 = notifier.activity;
            String string3 = activity2.getString(R.string.downloading_file, filename);
            Toast.makeText(activity2, string3, Toast.LENGTH_SHORT).show();
            activity2.requestNotificationPermission();
        } catch (Exception e) {
            activity.openExternal(url);
        }
        return Unit.INSTANCE;
    }
}
