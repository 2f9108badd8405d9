/*
 * Back-press callback that takes one step per press in a fixed order, falling through to leaving
 * the activity only when no earlier step applies.
 */
package app.webview;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.GravityCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import quamenix.noorzendegi.ir.MainActivity;

/**
 * Back: leaves fullscreen video, else closes the drawer, else goes back in the WebView, else
 * exits as exitConfirmMode says ("dialog" asks first).
 */
public final class BackPressHandler extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackPressHandler(MainActivity activity) {
        // Passing true enables the callback at once, so while registered it takes every back press
        // and the system's default back handling never runs; that is why the last branch calls
        // finish itself.
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        MainLayout shell = activity.shell;
        // A non-null customView means fullscreen video is showing over everything, so it is
        // dismissed before the drawer or page history are considered.
        if (activity.chromeClient.customView != null) {
            activity.chromeClient.onHideCustomView();
        } else if (shell.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            shell.closeDrawer();
        } else if (shell.webView.canGoBack()) {
            shell.webView.goBack();
        } else if ("dialog".equals(activity.config.exitConfirmMode)) {
            new MaterialAlertDialogBuilder(activity)
                    .setMessage(activity.config.exitText)
                    .setPositiveButton(android.R.string.yes, new DialogActionListener(2, activity))
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        } else {
            activity.finish();
        }
    }
}
