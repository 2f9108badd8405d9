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
import android.os.Bundle;

import quamenix.noorzendegi.ir.MainActivity;
import quamenix.noorzendegi.ir.R;
import app.animation.NotificationHelper;
import B.s_2;
import B.i_2;
import B.h;
import B.n_2;
import f1.c_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class DownloadNotifier {
    public boolean channelReady;
    public final MainActivity activity;
    public final LinkedHashMap pendingDownloads;

    public final g.x_2 dispatcher;


    public DownloadNotifier(MainActivity activity) {
        this.activity = activity;
        this.pendingDownloads = new LinkedHashMap<>();
        this.dispatcher = new g.x_2(1, this);
    }



    public final void createChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            Context context = this.activity;
            NotificationManager systemService = (NotificationManager) context.getSystemService(NotificationManager.class);
            if (systemService != null && NotificationHelper.getDownloadChannel(systemService) == null) {
                NotificationHelper.noop();
                String name = context.getString(R.string.title_downloads);
                NotificationChannel createDownloadChannel = NotificationHelper.createDownloadChannel(name);
                systemService.createNotificationChannel(createDownloadChannel);
            }
        }
    }

    public final void showDownloadComplete(String fileName, Uri contentUri, String mimeType) {
        MainActivity activity = this.activity;
        MainActivity main = (MainActivity) activity;
        s_2 notificationManager = new s_2(main);
        if (notificationManager.a()) {
            createChannel();
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.setDataAndType(contentUri, mimeType);
            viewIntent.addFlags(1);
            viewIntent.addFlags(268435456);
            PendingIntent viewPendingIntent = PendingIntent.getActivity(main, contentUri.hashCode(), viewIntent, 201326592);
            int requestCode = contentUri.hashCode() ^ 0x5f3759df;
            // Used XOR trick for share pending intent
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType(mimeType);
            shareIntent.putExtra("android.intent.extra.STREAM", contentUri);
            shareIntent.addFlags(1);
            Intent sendIntent = Intent.createChooser(shareIntent, main.getString(R.string.title_share_file));
            PendingIntent sharePendingIntent = PendingIntent.getActivity(main, requestCode, sendIntent, 201326592);
            i_2 compatBuilder = new i_2();
            ArrayList arrayList = new ArrayList();
            compatBuilder.b = arrayList;
            compatBuilder.c = new ArrayList();
            compatBuilder.d = new ArrayList();
            compatBuilder.h = true;
            compatBuilder.j = 0;
            Notification notification = new Notification();
            compatBuilder.m = notification;
            compatBuilder.a = main;
            compatBuilder.k = "downloads";
            notification.when = System.currentTimeMillis();
            notification.audioStreamType = -1;
            ArrayList emptyList = new ArrayList();
            compatBuilder.n = emptyList;
            compatBuilder.l = true;
            notification.icon = R.drawable.ic_notification_new;
            int color = activity.getColor(R.color.primary);
            compatBuilder.j = color;
            CharSequence download_complete = activity.getString(R.string.title_download_complete);
            if (download_complete != null && download_complete.length() > 5120) {
                download_complete = download_complete.subSequence(0, 5120);
            }
            compatBuilder.e = download_complete;

            CharSequence string_fileName = activity.getString(R.string.msg_save_as, fileName);
            if (string_fileName != null && string_fileName.length() > 5120) {
                string_fileName = string_fileName.subSequence(0, 5120);
            }
            compatBuilder.f = string_fileName;

            compatBuilder.g = viewPendingIntent;

            notification.flags |= 16;

            String str_open = main.getString(R.string.action_open);
            h action = new h(str_open, viewPendingIntent);
            compatBuilder.b.add(action);

            String str_share = activity.getString(R.string.title_share_file);
            h action2 = new h(str_share, sharePendingIntent);
            compatBuilder.b.add(action2);

            n_2 compatNotificationBuilder = new n_2(compatBuilder);
            ((i_2) compatNotificationBuilder.c).getClass();
            int sdkInt = Build.VERSION.SDK_INT;
            Notification.Builder builder = (Notification.Builder) compatNotificationBuilder.b;
            Notification build;
            if (sdkInt >= 26) {
                build = builder.build();
            } else if (sdkInt >= 24) {
                build = builder.build();
            } else {
                builder.setExtras((Bundle) compatNotificationBuilder.d_2);
                build = builder.build();
            }
            c_2.d(build, "build(...)");
            try {
                notificationManager.b(contentUri.hashCode(), build);
            } catch (Throwable e) {
            }
        }


        if (main.isFinishing() || main.isDestroyed()) {
            return;
        }

        DialogInterface.OnClickListener preInt = new AuthConfirmListener(this, contentUri, mimeType, 1);

        E0.b_2 dialogBuilder = new E0.b_2(activity);

        g.b_2 params = (g.b_2) dialogBuilder.g_3;
        params.d = params.a.getText(R.string.title_download_complete);
        params.f = activity.getString(R.string.msg_save_as, fileName);

        dialogBuilder.e(R.string.action_open, preInt);

        DialogInterface.OnClickListener postInt = new ShareClickListener(contentUri, mimeType, fileName, this);

        params.k = params.a.getText(R.string.title_share_file);
        params.l = postInt;

        dialogBuilder.d(android.R.string.cancel, null);

        dialogBuilder.c();
    }
}
