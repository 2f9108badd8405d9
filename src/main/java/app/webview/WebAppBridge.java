/*
 * Exposes native app functions to JavaScript in the WebView through @JavascriptInterface methods,
 * each gated by two checks. isUrlAllowed vets the page the activity last loaded, and
 * isFeatureAllowed checks the feature name against the configured list. Allowed calls that touch
 * the UI are wrapped in a Runnable and handed to activity.runOnUiThread, because WebView invokes
 * these methods on its own background thread. Getters answer directly and fall back to an empty
 * string, 0, false or "{}" when a check fails. Shared state is read from the activity's lastUrl
 * and the AppConfig given at construction.
 */
package app.webview;

import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import quamenix.noorzendegi.ir.MainActivity;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.push.BroadcastPushState;
import ui.AboutDialogRunnable;
import kotlin.text.StringsKt;

public final class WebAppBridge {
    public final AppConfig config;
    public final MainActivity activity;

    public WebAppBridge(MainActivity activity, AppConfig config) {
        this.activity = activity;
        this.config = config;
    }

    /**
     * An empty jsBridgeFeatures list lets every feature name pass; otherwise only listed names
     * pass. For example, a list holding only "toast" lets showToast through and blocks
     * downloadFile.
     */
    public final boolean isFeatureAllowed(String feature) {
        return config.jsBridgeFeatures.isEmpty() || config.jsBridgeFeatures.contains(feature);
    }

    @JavascriptInterface
    
    public final void askEnableGPS() {
        if (isUrlAllowed() && isFeatureAllowed("gps_prompt")) {
            // As in the other action methods, both checks run on the calling JavaScript thread,
            // and only the UI work itself is deferred to the main thread.
            this.activity.runOnUiThread(new ShellAction(this, 0));
        }
    }

    /**
     * Decides whether the page in activity.lastUrl may use the bridge. The bridge switch must be
     * on and lastUrl must be non-blank; app-bundled file URLs then pass without further checks.
     */
    public final boolean isUrlAllowed() {
        String lastUrl = this.activity.lastUrl;
        if (config.jsBridgeEnabled && lastUrl != null && !StringsKt.isBlank(lastUrl)) {
            // Pages bundled with the app are always trusted
            if (!StringsKt.startsWith(lastUrl, "file:///android_asset", false) && !StringsKt.startsWith(lastUrl, "file:///android_res", false)) {
                String scheme = UrlUtils.getScheme(lastUrl);
                if (!scheme.equals("https") && (!scheme.equals("http") || config.httpsOnly)) {
                    return false;
                }
                String host = UrlUtils.getHost(lastUrl);
                // A URL whose host cannot be parsed is rejected.
                if (host == null) {
                    return false;
                }
                List allowedHosts = config.jsBridgeDomains;
                // With no configured domain list, the page must be same-site with the host of
                // config.startUrl.
                if (allowedHosts.isEmpty()) {
                    return UrlUtils.isSameSite(host, UrlUtils.getHost(config.startUrl));
                }
                Iterator iterator = allowedHosts.iterator();
                // Walks the domain list and returns true at the first entry that is same-site with
                // the page host; running out of entries returns false.
                do {
                    if (!iterator.hasNext()) {
                        return false;
                    }
                } while (!UrlUtils.isSameSite(host, (String) iterator.next()));
            }
            return true;
        }
        return false;
    }

    @JavascriptInterface
    
    public final void clickMenuButton() {
        if (isUrlAllowed() && isFeatureAllowed("menu")) {
            this.activity.runOnUiThread(new ShellAction(this, 1));
        }
    }

    @JavascriptInterface
    
    public final void copyToClipboard(String text) {
        if (isUrlAllowed() && isFeatureAllowed("native_ui")) {
            this.activity.runOnUiThread(new ShellTask(this, text, 0));
        }
    }

    @JavascriptInterface
    
    public final void disableNpa() {
        if (isUrlAllowed() && isFeatureAllowed("admob_controls")) {
            this.activity.runOnUiThread(new FlagTask(0));
        }
    }

    @JavascriptInterface
    
    public final void downloadFile(String url) {
        if (isUrlAllowed() && isFeatureAllowed("downloads")) {
            this.activity.runOnUiThread(new ShellTask(this, url, 1));
        }
    }

    @JavascriptInterface
    
    public final void enableNpa() {
        if (isUrlAllowed() && isFeatureAllowed("admob_controls")) {
            this.activity.runOnUiThread(new FlagTask(1));
        }
    }

    @JavascriptInterface
    
    public final void enableShowBannerAd(boolean enabled) {
        if (isUrlAllowed() && isFeatureAllowed("admob_controls")) {
            this.activity.runOnUiThread(new FlagTask(2));
        }
    }

    @JavascriptInterface
    
    public final void exitApp() {
        if (isUrlAllowed() && isFeatureAllowed("exit")) {
            this.activity.runOnUiThread(new ShellAction(this, 2));
        }
    }

    @JavascriptInterface
    
    public final String getAppMeta() throws JSONException {
        if (!isUrlAllowed() || !isFeatureAllowed("app_info")) {
            // A denied call returns an empty JSON object rather than null, so the result is always
            // parseable JSON.
            return "{}";
        }
        // Builds a flat JSON object. A null customScheme is sent as an empty string so the key is
        // always present, and the version fields are fixed literals matching getAppVersionName and
        // getAppVersionCode.
        JSONObject meta = new JSONObject().put("packageName", this.activity.getPackageName());
        String customScheme = config.customScheme;
        return meta.put("customScheme", customScheme == null ? "" : customScheme).put("paymentRedirect", config.paymentRedirectEnabled).put("bridgeVersion", 2).put("versionName", "1.0.0").put("versionCode", 1).put("apiLevel", Build.VERSION.SDK_INT).put("themeMode", config.themeMode).put("template", "v2").toString();
    }

    @JavascriptInterface
    
    public final String getAppPackageName() {
        if (isUrlAllowed() && isFeatureAllowed("app_info")) {
            return this.activity.getPackageName();
        }
        return "";
    }

    @JavascriptInterface
    
    public final int getAppVersionCode() {
        if (isUrlAllowed() && isFeatureAllowed("app_info")) {
            // The code is 1 when allowed and 0 when denied, so a page can tell the two cases
            // apart.
            return 1;
        }
        return 0;
    }

    @JavascriptInterface
    
    public final String getAppVersionName() {
        if (isUrlAllowed() && isFeatureAllowed("app_info")) {
            return "1.0.0";
        }
        return "";
    }

    @JavascriptInterface
    
    public final int getDeviceApiLevel() {
        if (isUrlAllowed() && isFeatureAllowed("app_info")) {
            return Build.VERSION.SDK_INT;
        }
        return 0;
    }

    @JavascriptInterface
    
    public final String getFirebaseDeviceToken() {
        if (isUrlAllowed()) {
            isFeatureAllowed("firebase_token");
        }
        return "";
    }

    @JavascriptInterface
    
    public final String getThemeMode() {
        if (isUrlAllowed() && isFeatureAllowed("app_info")) {
            // Reads the current night-mode bits from the resource configuration, so the answer
            // reflects that configuration rather than config.themeMode, which getAppMeta reports
            // instead.
            if ((this.activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                return "dark";
            }
            return "light";
        }
        return "";
    }

    @JavascriptInterface
    
    public final String getUniqueDeviceID() {
        if (isUrlAllowed() && isFeatureAllowed("app_info")) {
            // The secure-setting lookup can yield null, which is mapped to an empty string, the
            // same value a denied call returns.
            String string = Settings.Secure.getString(this.activity.getContentResolver(), "android_id");
            return string == null ? "" : string;
        }
        return "";
    }

    @JavascriptInterface
    
    public final void hapticFeedback() {
        if (isUrlAllowed() && isFeatureAllowed("native_ui")) {
            this.activity.runOnUiThread(new ShellAction(this, 3));
        }
    }

    @JavascriptInterface
    
    public final boolean isBroadcastPushEnabled() {
        // Reads the static BroadcastPushState.active flag directly on the calling thread; a read
        // needs no hop to the main thread.
        return isUrlAllowed() && isFeatureAllowed("push_subscription") && BroadcastPushState.active;
    }

    @JavascriptInterface
    
    public final boolean isNpaEnabled() {
        if (isUrlAllowed()) {
            isFeatureAllowed("admob_controls");
        }
        return false;
    }

    @JavascriptInterface
    
    public final void keepScreenOn(boolean enabled) {
        if (isUrlAllowed() && isFeatureAllowed("keep_screen_on")) {
            // The enabled flag travels with the task, so both turning the screen lock on and
            // turning it off go through the same gate.
            this.activity.runOnUiThread(new KeepScreenOnTask(this, enabled));
        }
    }

    @JavascriptInterface
    
    public final void openExternal(String url) {
        if (isUrlAllowed() && isFeatureAllowed("external_browser")) {
            // openExternal and openPayment share the external_browser feature and differ only in
            // the integer passed to ShellTask.
            this.activity.runOnUiThread(new ShellTask(this, url, 2));
        }
    }

    @JavascriptInterface
    
    public final void openPayment(String url) {
        if (isUrlAllowed() && isFeatureAllowed("external_browser")) {
            this.activity.runOnUiThread(new ShellTask(this, url, 3));
        }
    }

    @JavascriptInterface
    
    public final void printPage() {
        if (isUrlAllowed() && isFeatureAllowed("print_page")) {
            this.activity.runOnUiThread(new ShellAction(this, 4));
        }
    }

    @JavascriptInterface
    
    public final void rateUs() {
        if (isUrlAllowed() && isFeatureAllowed("rate_app")) {
            this.activity.runOnUiThread(new ShellAction(this, 5));
        }
    }

    @JavascriptInterface
    
    public final void refreshPage() {
        if (isUrlAllowed() && isFeatureAllowed("refresh")) {
            this.activity.runOnUiThread(new ShellAction(this, 6));
        }
    }

    @JavascriptInterface
    
    public final void setTabBadge(int tabId, int badgeCount) {
        if (isUrlAllowed() && isFeatureAllowed("native_ui")) {
            // Both arguments are passed on unchecked; TabBadgeTask handles unknown tabs and counts
            // of zero or less.
            this.activity.runOnUiThread(new TabBadgeTask(this, tabId, badgeCount));
        }
    }

    @JavascriptInterface
    
    public final void setToolbarTitle(String title) {
        if (isUrlAllowed() && isFeatureAllowed("native_ui")) {
            this.activity.runOnUiThread(new ShellTask(this, title, 4));
        }
    }

    @JavascriptInterface
    
    public final void shareIntent() {
        if (isUrlAllowed() && isFeatureAllowed("share")) {
            this.activity.runOnUiThread(new ShellAction(this, 7));
        }
    }

    @JavascriptInterface
    
    public final void showAboutDialog() {
        if (isUrlAllowed() && isFeatureAllowed("about_dialog")) {
            // This no-argument form and the three-argument overload below share the about_dialog
            // feature but are handled by different runnables.
            this.activity.runOnUiThread(new ShellAction(this, 8));
        }
    }

    @JavascriptInterface
    
    public final void showInterstitialAd() {
        if (isUrlAllowed() && isFeatureAllowed("admob_controls")) {
            this.activity.runOnUiThread(new ShellAction(this, 9));
        }
    }

    @JavascriptInterface
    
    public final void showToast(String message) {
        if (isUrlAllowed() && isFeatureAllowed("toast")) {
            this.activity.runOnUiThread(new ShellTask(this, message, 5));
        }
    }

    @JavascriptInterface
    
    public final void subscribeBroadcastPush() {
        if (isUrlAllowed() && isFeatureAllowed("push_subscription")) {
            this.activity.runOnUiThread(new FlagTask(this, 3));
        }
    }

    @JavascriptInterface
    
    public final void unsubscribeBroadcastPush() {
        if (isUrlAllowed() && isFeatureAllowed("push_subscription")) {
            this.activity.runOnUiThread(new FlagTask(this, 4));
        }
    }

    @JavascriptInterface
    public final void showAboutDialog(String text, String title, String okButton) {
        if (isUrlAllowed() && isFeatureAllowed("about_dialog")) {
            // The text, title and button label come straight from the page and are handed to
            // AboutDialogRunnable to run on the main thread.
            this.activity.runOnUiThread(new AboutDialogRunnable(this, text, title, okButton));
        }
    }
}
