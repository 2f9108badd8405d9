/*
 * Routes MainActivity UI events through one class, where kind picks the behaviour. Kinds 0 and 1
 * take a tapped NavItem: external items open outside the app and the rest load in the web view.
 * Any other kind maps a menu item id to a web view or activity action. onActivityResult ignores
 * kind and hands files from a picker or camera capture to the chrome client's pending file
 * callback. It reads and clears that callback and its cameraUri.
 */
package app.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import quamenix.noorzendegi.ir.MainActivity;
import quamenix.noorzendegi.ir.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ActivityCallbacks implements Function1, ActivityResultCallback {

    public final MainActivity activity;
    public final int kind;

    public ActivityCallbacks(MainActivity mainActivity, int kind) {
        this.kind = kind;

        this.activity = mainActivity;
    }

    @Override // Function1
    public Object invoke(Object obj) {
        // Kinds 0 and 1 run identical code, and both give haptic feedback before navigating.
        switch (kind) {
            case 0:
                NavItem tab = (NavItem) obj;
                activity.performHapticFeedback();
                if (tab.external) {
                    activity.openExternal(tab.url);
                } else {
                    activity.loadUrlIfOnline(tab.url);
                }
                return Unit.INSTANCE;
            case 1:
                NavItem drawerItem = (NavItem) obj;
                activity.performHapticFeedback();
                if (drawerItem.external) {
                    activity.openExternal(drawerItem.url);
                } else {
                    activity.loadUrlIfOnline(drawerItem.url);
                }
                return Unit.INSTANCE;
            default:
                // For menu ids the result is a Boolean: true for a recognised id, false for any
                // other.
                int itemId = (Integer) obj;
                boolean handled = true;
                if (itemId == R.id.action_retry) {
                    activity.shell.webView.reload();
                } else if (itemId == R.id.nav_forward) {
                    // goForward is only called when history allows it, so at the end of history
                    // nothing happens.
                    if (activity.shell.webView.canGoForward()) {
                        activity.shell.webView.goForward();
                    }
                } else if (itemId == R.id.nav_share) {
                    activity.shareCurrentUrl();
                } else if (itemId == R.id.nav_home) {
                    activity.loadUrlIfOnline(activity.startUrl);
                } else if (itemId == R.id.nav_close) {
                    activity.shell.closeDrawer();
                } else if (itemId == R.id.action_copy) {
                    // Copy and open-in-browser do nothing until the activity has recorded a
                    // lastUrl. The snackbar still appears when no ClipboardManager is available.
                    String url = activity.lastUrl;
                    if (url != null) {
                        Object systemService = activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipboardManager clipboardManager = systemService instanceof ClipboardManager ? (ClipboardManager) systemService : null;
                        if (clipboardManager != null) {
                            clipboardManager.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.action_copy), url));
                        }
                        activity.shell.showSnackbar(activity.getString(R.string.msg_url_copied), null, null);
                    }
                } else if (itemId == R.id.action_open_browser) {
                    String lastUrl = activity.lastUrl;
                    if (lastUrl != null) {
                        activity.openExternal(lastUrl);
                    }
                } else if (itemId == R.id.action_settings) {
                    activity.showDefaultDialog();
                } else {
                    handled = false;
                }
                return handled;
        }

    }


    @Override // ActivityResultCallback
    public void onActivityResult(Object obj) {
        // Returns without side effects when there is no chrome client or no pending file request.
        ActivityResult result = (ActivityResult) obj;
        ShellWebChromeClient chrome = this.activity.chromeClient;
        if (chrome == null) {
            return;
        }
        ValueCallback cbFile = chrome.fileCallback;
        if (cbFile == null) {
            return;
        }
        // The callback is cleared before delivery, so each file request is answered once; a later
        // result finds null and returns early.
        chrome.fileCallback = null;
        int resultCode = result.getResultCode();
        Intent resultData = result.getData();

        // uris stays null on cancel, or on success with neither picked data nor a camera URI.
        // Passing null to the callback reports that no file was chosen.
        Uri uris[] = null;
        if (resultCode == Activity.RESULT_OK) {
            // uri is assigned inside the condition below, so in the else branch it holds the
            // single picked URI when there is no clip data.
            Uri uri = null;

            // Without any picked data, fall back to the camera capture URI
            if (resultData == null || (uri = resultData.getData()) == null && resultData.getClipData() == null) {
                uri = chrome.cameraUri;

                if (uri != null) {
                    uris = new Uri[]{uri};
                }
            } else {
                // Every picked file: the clip data of a multiple pick, else the single data URI
                ClipData clip = resultData.getClipData();
                if (clip != null) {
                    uris = new Uri[clip.getItemCount()];
                    for (int i = 0; i < uris.length; i++) {
                        uris[i] = clip.getItemAt(i).getUri();
                    }
                } else {
                    uris = new Uri[]{uri};
                }
            }
        }

        // The camera URI is dropped whatever the outcome, so a later request cannot reuse a stale
        // capture.
        chrome.cameraUri = null;

        cbFile.onReceiveValue(uris);
    }
}
