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
import kotlin.jvm.internal.Intrinsics;

public final class ActivityCallbacks implements Function1, ActivityResultCallback {

    public final MainActivity activity;
    public final int kind;

    public ActivityCallbacks(MainActivity mainActivity, int kind) {
        this.kind = kind;

        this.activity = mainActivity;
    }

    @Override // Function1
    public Object invoke(Object obj) {
        int kind = this.kind;
        NavItem drawerItem;
        switch (kind) {
            case 0:
                drawerItem = (NavItem) obj;
                NavItem item = drawerItem;
                Intrinsics.checkNotNullParameter(item, "item");
                MainActivity mainActivity = this.activity;
                mainActivity.performHapticFeedback();
                String str_url = item.url;
                if (item.external) {
                    mainActivity.openExternal(str_url);
                } else {
                    mainActivity.loadUrlIfOnline(str_url);
                }
                return Unit.INSTANCE;
            case 1:
                drawerItem = (NavItem) obj;
                NavItem item2 = drawerItem;
                Intrinsics.checkNotNullParameter(item2, "item");
                MainActivity mainActivity2 = this.activity;
                mainActivity2.performHapticFeedback();
                String str_url2 = item2.url;
                if (item2.external) {
                    mainActivity2.openExternal(str_url2);
                } else {
                    mainActivity2.loadUrlIfOnline(str_url2);
                }
                return Unit.INSTANCE;
            default:
                int id_action_retry = (Integer)obj;

                MainActivity mainActivityCurrent = this.activity;
                boolean handled = true;
                if (id_action_retry == R.id.action_retry) {
                    MainLayout shell2 = mainActivityCurrent.shell;
                    if (shell2 != null) {
                        shell2.webView.reload();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("shell");
                        throw null;
                    }
                } else if (id_action_retry == R.id.nav_forward) {
                    MainLayout shell3 = mainActivityCurrent.shell;
                    if (shell3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("shell");
                        throw null;
                    }
                    if (shell3.webView.canGoForward()) {
                        MainLayout shell4 = mainActivityCurrent.shell;
                        if (shell4 != null) {
                            shell4.webView.goForward();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("shell");
                            throw null;
                        }
                    }
                } else if (id_action_retry == R.id.nav_share) {
                    mainActivityCurrent.shareCurrentUrl();
                } else if (id_action_retry == R.id.nav_home) {
                    mainActivityCurrent.loadUrlIfOnline(mainActivityCurrent.startUrl);
                } else if (id_action_retry == R.id.nav_close) {
                    MainLayout shell5 = mainActivityCurrent.shell;
                    if (shell5 != null) {
                        shell5.closeDrawer();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("shell");
                        throw null;
                    }
                } else if (id_action_retry == R.id.action_copy) {
                    String url = mainActivityCurrent.lastUrl;
                    if (url != null) {
                        Object systemService = mainActivityCurrent.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipboardManager clipboardManager = systemService instanceof ClipboardManager ? (ClipboardManager) systemService : null;
                        if (clipboardManager != null) {
                            clipboardManager.setPrimaryClip(ClipData.newPlainText(mainActivityCurrent.getString(R.string.action_copy), url));
                        }
                        MainLayout shell6 = mainActivityCurrent.shell;
                        if (shell6 != null) {
                            String string = mainActivityCurrent.getString(R.string.msg_url_copied);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                            shell6.showSnackbar(string, null, null);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("shell");
                            throw null;
                        }
                    }
                } else if (id_action_retry == R.id.action_open_browser) {
                    String str_url3 = mainActivityCurrent.lastUrl;
                    if (str_url3 != null) {
                        mainActivityCurrent.openExternal(str_url3);
                    }
                } else if (id_action_retry == R.id.action_settings) {
                    mainActivityCurrent.showDefaultDialog();
                } else {
                    handled = false;
                }
                return handled;
        }

    }


    @Override // ActivityResultCallback
    public void onActivityResult(Object obj) {
        ActivityResult result = (ActivityResult) obj;
        Intrinsics.checkNotNullParameter(result, "result");
        ShellWebChromeClient chrome = this.activity.chromeClient;
        if (chrome == null) {
            return;
        }
        ValueCallback cbFile = chrome.fileCallback;
        if (cbFile == null) {
            return;
        }
        chrome.fileCallback = null;
        int resultCode = result.getResultCode();
        Intent resultData = result.getData();

        Uri uris[] = null;
        if (resultCode == Activity.RESULT_OK) {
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

        chrome.cameraUri = null;

        cbFile.onReceiveValue(uris);
    }
}
