/*
 * Static one-line wrappers over platform calls. They look up or create the notification channel
 * with id downloads, set a configuration's color mode, clip a rectangle out of a canvas, and ask a
 * WebView renderer whether it crashed.
 */
package app.animation;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.webkit.RenderProcessGoneDetail;

public abstract class NotificationHelper {

    public static NotificationChannel getDownloadChannel(NotificationManager notificationManager) {
        // Returns null when no channel with this id has yet been registered with the manager.
        return notificationManager.getNotificationChannel("downloads");
    }

    public static NotificationChannel createDownloadChannel(String channelName) {
        // The id must match the one getDownloadChannel looks up; channelName is the label shown to
        // the user.
        return new NotificationChannel("downloads", channelName, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void noop() {
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }

    public static void clipOutRect(Canvas canvas, RectF rect) {
        canvas.clipOutRect(rect);
    }

    public static void handleRenderCrash(RenderProcessGoneDetail renderProcessGoneDetail) {
        renderProcessGoneDetail.didCrash();
    }
}
