/*
 * Runnable that performs one bridge-requested action with a text argument on the host's activity,
 * chosen by kind: copy to clipboard, download, open externally directly or through
 * openExternalWithRedirect, or set the title. Any other kind shows the text as a toast.
 */
package app.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import quamenix.noorzendegi.ir.MainActivity;
import quamenix.noorzendegi.ir.R;

/**
 * Runnables posted by the web app bridge that carry one string argument;
 * the kind selects the action.
 */
public final class ShellTask implements Runnable {

    public final WebAppBridge host;
    public final String text;
    public final int kind;

    public ShellTask(WebAppBridge host, String text, int kind) {
        this.kind = kind;
        this.host = host;
        this.text = text;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                Object service = host.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipboardManager cb = service instanceof ClipboardManager ? (ClipboardManager) service : null;
                // The clip is labelled with the app name. If there is no clipboard service nothing
                // is copied, but the toast below can still appear.
                if (cb != null)
                    cb.setPrimaryClip(ClipData.newPlainText(host.activity.getString(R.string.app_name), text));
                // Android 13 and later show their own system confirmation when the clipboard
                // changes, so the toast is shown only on older versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                    host.activity.showToast(host.activity.getString(R.string.link_copied));
                break;
            case 1:
                MainActivity a = host.activity;
                // With downloads disabled, the URL goes to an external app instead; the WebView's
                // user agent is passed only for in-app downloads.
                if (a.config.downloadsEnabled) {
                    a.downloadHandler.startDownload(a.shell.webView, text,
                            a.shell.webView.getSettings().getUserAgentString(), null, null);
                    break;
                } else {
                    a.openExternal(text);
                    break;
                }
            case 2:
                host.activity.openExternal(text);
                break;
            case 3:
                host.activity.openExternalWithRedirect(text);
                break;
            case 4:
                host.activity.shell.updateTitle(text);
                break;
            default:
                host.activity.showToast(text);
                break;
        }
    }
}
