package tasks;

import android.webkit.WebView;

import androidx.core.view.ViewCompat;

import app.webview.MainLayout;

/** Posted to a view: kind 14 asks for the window insets again, kind 15 disposes a popup WebView. */
public final class ViewPostAction implements Runnable {
    public final int kind;
    public final Object target;

    public ViewPostAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 14:
                ViewCompat.requestApplyInsets(((MainLayout) target).topInsetView);
                break;
            default:
                ((WebView) target).destroy();
                break;
        }
    }
}
