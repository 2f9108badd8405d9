/*
 * Turns a parsed JSON settings object into an AppConfig and keeps one process-wide flag for the
 * broadcast-push subscription. parseConfig reads every setting by key with a fallback and passes
 * the results by position into AppConfig's constructor. Plain strings go through text, string
 * arrays through texts and navigation item arrays through navItems. Each helper tolerates absent
 * keys, so an empty object yields an AppConfig made entirely of fallbacks, with empty lists rather
 * than nulls for the list settings. Each call builds a fresh AppConfig, and the only shared state
 * is the active flag.
 */
package app.push;

import app.webview.AppConfig;
import app.webview.NavItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads assets/app_config.json into an {@link AppConfig} (keys are AppConfig's field names, an absent
 * key takes ConfigLoader's fallback value) and holds the page's broadcast-push subscription flag.
 */
public final class BroadcastPushState {
    /**
     * Volatile so that a value written on one thread is seen by any other thread that reads it
     * afterwards, without locking; it starts false.
     */
    public static volatile boolean active;

    /**
     * Arguments are matched to AppConfig's constructor by position only, so adding, removing or
     * reordering a key here must follow the constructor exactly; two neighbouring booleans swapped
     * would still compile and silently swap settings. optBoolean and optLong also accept string
     * forms such as "true" or "800", and a value of the wrong kind falls back to the default given
     * here.
     */
    public static AppConfig parseConfig(JSONObject o) {
        // Keys whose fallback is null, such as the custom user agent, toolbar title and AdMob ids,
        // leave that setting unset when absent; the three duration keys are in milliseconds, so a
        // missing splashDurationMs gives 800.
        return new AppConfig(
                text(o, "sourceType", "web_url"),
                text(o, "startUrl", "https://example.com"),
                text(o, "entryFile", "index.html"),
                o.optBoolean("httpsOnly", true),
                o.optBoolean("javascriptEnabled", true),
                o.optBoolean("domStorage", true),
                o.optBoolean("databaseStorage", true),
                o.optBoolean("mixedContent", false),
                o.optBoolean("allowFileAccess", false),
                o.optBoolean("allowContentAccess", true),
                o.optBoolean("mediaPlaybackWithoutGesture", false),
                o.optBoolean("wideViewport", true),
                o.optBoolean("overviewMode", true),
                o.optBoolean("longClick", true),
                o.optBoolean("textSelection", false),
                o.optBoolean("saveFormData", true),
                o.optBoolean("sideScrollbars", false),
                o.optBoolean("supportZoom", false),
                o.optBoolean("zoomButtons", false),
                text(o, "cacheMode", "default"),
                o.optBoolean("clearCacheOnStart", false),
                o.optBoolean("persistentCookies", true),
                o.optBoolean("desktopMode", false),
                o.optBoolean("hideAndroidUserAgent", true),
                text(o, "customUserAgent", null),
                text(o, "userAgentSuffix", null),
                o.optBoolean("allowExternalUrls", false),
                texts(o, "allowlistDomains"),
                texts(o, "blocklistDomains"),
                o.optBoolean("pullToRefresh", true),
                o.optBoolean("blockPopups", true),
                o.optBoolean("allowCrossOriginForLocalFiles", false),
                o.optBoolean("blockScreenshots", false),
                text(o, "sslErrorMode", "block"),
                o.optBoolean("toolbarEnabled", false),
                o.optBoolean("liveToolbarTitle", false),
                text(o, "staticToolbarTitle", null),
                o.optBoolean("showHome", true),
                o.optBoolean("showBack", true),
                o.optBoolean("showRefresh", true),
                o.optBoolean("showShare", true),
                o.optBoolean("showMenu", false),
                o.optBoolean("fullscreen", true),
                o.optBoolean("splashEnabled", true),
                o.optLong("splashDurationMs", 800L),
                o.optBoolean("splashShowLogo", true),
                o.optBoolean("splashShowLoading", true),
                o.optBoolean("skipForReturningUsers", true),
                text(o, "loadingText", "\u062f\u0631 \u062d\u0627\u0644 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc\u2026"),
                text(o, "aboutText", ""),
                text(o, "shareText", ""),
                text(o, "exitText", "\u0622\u06cc\u0627 \u0628\u0631\u0627\u06cc \u062e\u0631\u0648\u062c \u0627\u0637\u0645\u06cc\u0646\u0627\u0646 \u062f\u0627\u0631\u06cc\u062f\u061f"),
                text(o, "offlineText", "\u0644\u0637\u0641\u0627\u064b \u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f."),
                text(o, "errorText", "\u0635\u0641\u062d\u0647 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u0646\u0634\u062f. \u0644\u0637\u0641\u0627\u064b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f."),
                text(o, "orientation", "auto"),
                o.optBoolean("statusBarLight", true),
                text(o, "themeMode", "system"),
                o.optBoolean("deepLinksEnabled", false),
                texts(o, "deepLinkDomains"),
                text(o, "customScheme", null),
                o.optBoolean("jsBridgeEnabled", false),
                texts(o, "jsBridgeDomains"),
                texts(o, "jsBridgeFeatures"),
                o.optBoolean("navDrawerEnabled", false),
                navItems(o, "navDrawerItems"),
                text(o, "navDrawerHeaderTitle", null),
                text(o, "navDrawerHeaderSubtitle", null),
                o.optBoolean("admobEnabled", false),
                text(o, "admobAppId", null),
                text(o, "admobBannerId", null),
                text(o, "admobInterstitialId", null),
                o.optBoolean("admobTestMode", true),
                o.optBoolean("admobNonPersonalized", false),
                o.optBoolean("pushEnabled", false),
                o.optBoolean("pushAutoSubscribeBroadcast", true),
                text(o, "pushDefaultChannelId", "default"),
                o.optLong("loadTimeoutMs", 45000L),
                o.optLong("slowLoadHintMs", 5000L),
                o.optBoolean("paymentRedirectEnabled", true),
                text(o, "privacyPolicyUrl", null),
                text(o, "supportEmail", null),
                text(o, "developerName", null),
                text(o, "websiteUrl", null),
                o.optBoolean("bottomNavEnabled", false),
                navItems(o, "bottomNavItems"),
                text(o, "exitConfirmMode", "dialog"),
                o.optBoolean("webviewDarkening", false),
                o.optBoolean("downloadsEnabled", true),
                o.optBoolean("offlineFallback", true),
                o.optBoolean("fullscreenVideo", true),
                o.optBoolean("pageTransitions", true),
                o.optBoolean("hapticFeedback", true),
                o.optBoolean("showProgressBar", true),
                o.optLong("splashMaxWaitMs", 2500L),
                o.optBoolean("drawUnderStatusBar", false));
    }

    /**
     * isNull is true both when the key is missing and when it holds JSON null; checking it first
     * keeps an explicit null from coming back as the text "null" through optString, so
     * {"customUserAgent": null} yields null. Non-string values are turned into text, so
     * {"cacheMode": 1} gives "1".
     */
    private static String text(JSONObject o, String key, String fallback) {
        return o.isNull(key) ? fallback : o.optString(key, fallback);
    }

    /**
     * Always returns a new list, empty when the key is absent or is not an array, so callers never
     * receive null.
     */
    private static List<String> texts(JSONObject o, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = o.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            // optString converts each element to text, so a number entry such as 42 becomes "42"
            // rather than being dropped.
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * Builds NavItem values from an array of objects; the result is empty, not null, when the key
     * is missing or is not an array.
     */
    private static List<NavItem> navItems(JSONObject o, String key) {
        List<NavItem> list = new ArrayList<>();
        JSONArray array = o.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not JSON objects, such as a bare string, are skipped rather than
            // failing the whole list, so positions in the result may differ from the source array.
            if (item != null) {
                // A missing title or url becomes an empty string through optString, external
                // defaults to false, and icon goes through text so a missing or null icon stays
                // null.
                list.add(new NavItem(item.optString("title"), item.optString("url"),
                        item.optBoolean("external", false), text(item, "icon", null)));
            }
        }
        return list;
    }
}
