/*
 * Dialog button handler that shares the downloaded file through the system chooser, with the URI
 * as the stream and the file name as the subject.
 */
package app.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import quamenix.noorzendegi.ir.R;
import kotlin.Unit;

public final class ShareClickListener implements DialogInterface.OnClickListener {
    public final DownloadNotifier downloader;
    public final String mimeType;
    public final String subject;
    public final Uri uri;

    public ShareClickListener(Uri uri, String mimeType, String subject, DownloadNotifier downloader) {
        this.downloader = downloader;
        this.uri = uri;
        this.mimeType = mimeType;
        this.subject = subject;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        Context context = this.downloader.activity;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType(mimeType);
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        // The read grant lets the app chosen by the user open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // success holds Unit or the caught Throwable. Any failure to start the chooser shows a
        // short toast instead of propagating.
        Object success;
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.title_share_file)));
            success = Unit.INSTANCE;
        } catch (Throwable e) {
            success = e;
        }

        if (success instanceof Throwable) {
            String string = context.getString(R.string.msg_error_open_file);
            Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
        }
    }
}
