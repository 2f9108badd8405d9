/*
 * Broadcast receiver that matches a completed download id against the notifier's pending map and,
 * for a match that has a file URI, runs a DownloadTask with the file's name and MIME type.
 */
package base;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.webview.DownloadNotifier;
import app.webview.DownloadTask;

/** DOWNLOAD_COMPLETE: shows a finished download that this app started. */
public final class DownloadCompleteReceiver extends BroadcastReceiver {
    public final DownloadNotifier notifier;

    public DownloadCompleteReceiver(DownloadNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        // remove both looks up and drops the entry, so a repeated broadcast for the same id is
        // ignored; ids this app never recorded, or -1 when the extra is missing, find no name and
        // return early.
        String fileName = (String) notifier.pendingDownloads.remove(id);
        DownloadManager manager = notifier.activity.getSystemService(DownloadManager.class);
        if (fileName == null || manager == null) {
            return;
        }
        // Only a successful download has a URI
        Uri uri = manager.getUriForDownloadedFile(id);
        if (uri != null) {
            // run is called directly, so the task executes on the receiver's thread rather than
            // being posted elsewhere.
            new DownloadTask(uri, fileName, context.getContentResolver().getType(uri), notifier).run();
        }
    }
}
