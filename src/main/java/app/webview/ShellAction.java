/*
 * Runnable that performs one bridge-requested shell action on the host's activity, chosen by kind:
 * location settings, menu, finish, haptics, print, store page, reload, share or default dialog.
 * Unknown kinds do nothing.
 */
package app.webview;

import android.content.Context;
import android.content.Intent;
import android.print.PrintManager;
import android.provider.Settings;

import quamenix.noorzendegi.ir.MainActivity;
import quamenix.noorzendegi.ir.R;

/**
 * Runnables posted by the web app bridge; the kind selects the action.
 */
public final class ShellAction implements Runnable {

    public final WebAppBridge host;
    public final int kind;

    public ShellAction(WebAppBridge host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // If no activity handles the settings intent, the exception is caught and a
                // no-suitable-app toast is shown instead.
                try {
                    host.activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } catch (Exception e) {
                    host.activity.showToast(host.activity.getString(R.string.no_suitable_app_found));
                }
                break;
            case 1: {
                MainActivity a = host.activity;
                // The menu request falls back in order: the drawer if enabled, then the toolbar
                // overflow menu, then the default dialog. The overflow menu opens only if both the
                // activity and shell configs enable the toolbar; if only the activity's toolbar
                // flag is set, nothing happens.
                if (a.config.navDrawerEnabled) {
                    a.shell.openDrawer();
                    break;
                } else if (a.config.toolbarEnabled) {
                    if (a.shell.config.toolbarEnabled) {
                        a.shell.toolbar.showOverflowMenu();
                    }
                    break;
                } else {
                    a.showDefaultDialog();
                    break;
                }
            }
            case 2:
                host.activity.finish();
                break;
            case 3:
                host.activity.performHapticFeedback();
                break;
            case 4: {
                // Prints the current page.
                MainActivity a = host.activity;
                Object service = a.getSystemService(Context.PRINT_SERVICE);
                PrintManager printManager = service instanceof PrintManager ? (PrintManager) service : null;
                // Without a print service nothing happens. Any failure while creating the adapter
                // or starting the job is swallowed, so printing fails silently.
                if (printManager != null) {
                    try {
                        printManager.print(a.getString(R.string.app_name),
                                a.shell.webView.createPrintDocumentAdapter(a.getString(R.string.app_name)), null);
                    } catch (Throwable e) {
                    }
                }
                break;
            }
            case 5:
                host.activity.openExternal("market://details?id=" + host.activity.getPackageName());
                break;
            case 6:
                host.activity.shell.webView.reload();
                break;
            case 7:
                host.activity.shareCurrentUrl();
                break;
            case 8:
                host.activity.showDefaultDialog();
                break;
            default:
                break;
        }
    }
}
