/*
 * Reports a finished download in two ways. When notifications are enabled, it posts a system
 * notification with open and share actions. While the activity is alive, it also shows an alert
 * dialog with open, share and cancel buttons. createChannel runs before the notification is built
 * so the "downloads" channel exists on Android O and later. The instance also owns a LinkedHashMap
 * and a DownloadCompleteReceiver built with itself; this class only creates them.
 */
package app.webview;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import quamenix.noorzendegi.ir.MainActivity;
import quamenix.noorzendegi.ir.R;
import app.animation.NotificationHelper;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import base.DownloadCompleteReceiver;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.LinkedHashMap;

public final class DownloadNotifier {
    public boolean channelReady;
    public boolean registered;
    public final MainActivity activity;
    public final LinkedHashMap pendingDownloads;

    public final DownloadCompleteReceiver receiver;


    public DownloadNotifier(MainActivity activity) {
        this.activity = activity;
        this.pendingDownloads = new LinkedHashMap<>();
        this.receiver = new DownloadCompleteReceiver(this);
    }



    /**
     * The channel is created only when NotificationHelper finds none, so repeated calls leave the
     * existing channel alone. Below Android O nothing happens.
     */
    public final void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = this.activity;
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager != null && NotificationHelper.getDownloadChannel(manager) == null) {
                NotificationHelper.noop();
                String name = context.getString(R.string.title_downloads);
                NotificationChannel channel = NotificationHelper.createDownloadChannel(name);
                manager.createNotificationChannel(channel);
            }
        }
    }

    public final void showDownloadComplete(String fileName, Uri contentUri, String mimeType) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
        if (notificationManager.areNotificationsEnabled()) {
            createChannel();
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.setDataAndType(contentUri, mimeType);
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The URI's hash is the request code. FLAG_UPDATE_CURRENT refreshes a matching
            // existing PendingIntent, and FLAG_IMMUTABLE stops the receiver from altering it.
            PendingIntent viewPendingIntent = PendingIntent.getActivity(activity, contentUri.hashCode(), viewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The share PendingIntent gets a request code that differs from the view intent's code
            // for the same URI.
            int requestCode = contentUri.hashCode() ^ 0x5f3759df;
            // Used XOR trick for share pending intent
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType(mimeType);
            shareIntent.putExtra("android.intent.extra.STREAM", contentUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent sendIntent = Intent.createChooser(shareIntent, activity.getString(R.string.title_share_file));
            PendingIntent sharePendingIntent = PendingIntent.getActivity(activity, requestCode, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "downloads");
            builder.setSmallIcon(R.drawable.ic_notification_new);
            int color = activity.getColor(R.color.primary);
            builder.setColor(color);
            CharSequence title = activity.getString(R.string.title_download_complete);
            builder.setContentTitle(title);

            CharSequence text = activity.getString(R.string.msg_save_as, fileName);
            builder.setContentText(text);

            // Tapping the notification body opens the file just as the Open action does, and
            // auto-cancel removes the notification afterwards.
            builder.setContentIntent(viewPendingIntent);

            builder.setAutoCancel(true);

            String openText = activity.getString(R.string.action_open);
            builder.addAction(0, openText, viewPendingIntent);

            String shareText = activity.getString(R.string.title_share_file);
            builder.addAction(0, shareText, sharePendingIntent);

            Notification notification = builder.build();
            try {
                // The notification id is the URI hash, so a repeat download of the same URI
                // replaces its earlier notification. Any Throwable from notify is swallowed so the
                // dialog below is still shown.
                notificationManager.notify(contentUri.hashCode(), notification);
            } catch (Throwable e) {
            }
        }


        // The dialog is skipped once the activity is finishing or destroyed, because its window
        // can no longer host one; any notification has already been posted by then.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        DialogInterface.OnClickListener openListener = new AuthOrIntentClickListener(this, contentUri, mimeType, 1);

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);

        dialogBuilder.setTitle(R.string.title_download_complete);
        dialogBuilder.setMessage(activity.getString(R.string.msg_save_as, fileName));

        dialogBuilder.setPositiveButton(R.string.action_open, openListener);

        DialogInterface.OnClickListener shareListener = new ShareClickListener(contentUri, mimeType, fileName, this);

        dialogBuilder.setNeutralButton(R.string.title_share_file, shareListener);

        // With a null listener, the cancel button only dismisses the dialog.
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);

        dialogBuilder.show();
    }
}
