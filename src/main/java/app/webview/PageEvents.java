/*
 * Reacts to WebView page events for the main activity by changing its shared state and its shell's
 * views. onFirstPageLoaded does the one-time work after the first finished load: it ends the
 * loading UI, settles the splash overlay, records the load in preferences, installs a scroll probe
 * script and may schedule a notification permission request. onLoadError picks between a snackbar
 * and the full status screen depending on whether a page has already loaded. onUrlChanged keeps
 * the bottom navigation selection, the navigation icons, the back callback and offline mode in
 * step with the current URL.
 */
package app.webview;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;

import helpers.ActivityContext;
import app.tasks.ActivityTask;
import quamenix.noorzendegi.ir.MainActivity;
import quamenix.noorzendegi.ir.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Handles the WebView page lifecycle: first successful load (hide splash, etc.),
 * load errors, and URL changes.
 */
public final class PageEvents {

    /**
     * The activity whose fields (firstLoadHandled, pageLoaded, errorType, lastUrl, shell) these
     * handlers read and write.
     */
    public final MainActivity activity;

    public PageEvents(MainActivity a) {
        activity = a;
    }

    /** Handles the first finished page load; later calls do nothing. */
    public void onFirstPageLoaded() {
        MainActivity a = activity;
        // This guard makes the rest run once. The flag is set before any other step, so a second
        // finished load returns here.
        if (a.firstLoadHandled) return;
        a.firstLoadHandled = true;
        // onLoadError checks pageLoaded to decide whether to show a snackbar instead of the status
        // screen.
        a.pageLoaded = true;
        a.cancelLoadTimeouts();
        a.errorType = null;
        a.shell.errorView.setVisibility(View.GONE);
        a.shell.progressBar.setVisibility(View.GONE);
        a.shell.swipeRefresh.setRefreshing(false);

        SplashScreen splash = a.splash;
        // dismissed is set before show(), so show() only marks the splash as started without
        // making it visible, and later show calls from posted splash steps do nothing.
        // scheduleHide then either fades an overlay that is already visible or just records
        // hidePending.
        splash.dismissed = true;
        splash.show();
        // With immediately false, the fade waits out the minimum splash time. For example,
        // splashDurationMs 2000 with 500 ms already shown gives a 1500 ms delay; once the minimum
        // has passed, the delay clamps to 0.
        splash.scheduleHide(false);
        // SplashScreen reads this flag in its constructor to skip the overlay for returning users
        // when that option is configured.
        a.getSharedPreferences("webview_app_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("first_page_loaded", true).apply();
        // Fades the WebView in over 160 ms only when it was left partly transparent; a fully
        // opaque view is left alone.
        if (a.shell.webView.getAlpha() < 1f) {
            a.shell.webView.animate().alpha(1f).setDuration(160).start();
        }
        if (a.shell.config.pullToRefresh) {
            // The injected script installs itself once per page through a window flag. On
            // capturing, passive scroll and touchstart listeners, and once right away, it walks
            // from the target up through its ancestors and then the document root to find anything
            // scrolled down. It reports true or false to the page bridge's setCanScrollUp and
            // swallows errors from that call.
            a.shell.webView.evaluateJavascript("\n"
                    + "        (function() {\n"
                    + "            if (window.__quamenixPtrInstalled) { return; }\n"
                    + "            window.__quamenixPtrInstalled = true;\n"
                    + "\n"
                    + "            function isScrollable(el) {\n"
                    + "                if (!el || el.nodeType !== 1) { return false; }\n"
                    + "                var style = window.getComputedStyle(el);\n"
                    + "                var oy = style.overflowY;\n"
                    + "                if (oy !== 'auto' && oy !== 'scroll' && oy !== 'overlay') { return false; }\n"
                    + "                return el.scrollHeight > el.clientHeight + 1;\n"
                    + "            }\n"
                    + "\n"
                    + "            window.__quamenixCanScrollUp = function(start) {\n"
                    + "                var el = start;\n"
                    + "                while (el && el !== document && el !== document.documentElement) {\n"
                    + "                    if (el.scrollTop > 0 && (isScrollable(el) || el === document.body)) {\n"
                    + "                        return true;\n"
                    + "                    }\n"
                    + "                    el = el.parentElement;\n"
                    + "                }\n"
                    + "                var root = document.scrollingElement || document.documentElement;\n"
                    + "                if (root && root.scrollTop > 0) { return true; }\n"
                    + "                var y = window.pageYOffset || document.documentElement.scrollTop ||\n"
                    + "                    document.body.scrollTop || 0;\n"
                    + "                return y > 0;\n"
                    + "            };\n"
                    + "\n"
                    + "            function report(target) {\n"
                    + "                try {\n"
                    + "                    if (window.QuamenixPtr) {\n"
                    + "                        window.QuamenixPtr.setCanScrollUp(window.__quamenixCanScrollUp(target) ? true : false);\n"
                    + "                    }\n"
                    + "                } catch (e) {}\n"
                    + "            }\n"
                    + "\n"
                    + "            window.addEventListener('scroll', function(e) {\n"
                    + "                report(e.target === document ? (document.scrollingElement || document.documentElement)\n"
                    + "                    : e.target);\n"
                    + "            }, {capture: true, passive: true});\n"
                    + "\n"
                    + "            document.addEventListener('touchstart', function(e) {\n"
                    + "                report(e.target);\n"
                    + "            }, {capture: true, passive: true});\n"
                    + "\n"
                    + "            report(document.scrollingElement || document.documentElement);\n"
                    + "        })();\n"
                    + "    ", null);
        }
        // Runs only when push is enabled; the helper itself skips users who were already asked.
        if (a.config.pushEnabled) requestNotificationPermissionOnce(a);
    }

    /**
     * Asks for the notification permission once (API 33+) when it is not yet granted;
     * the request is posted with a delay.
     */
    private static void requestNotificationPermissionOnce(MainActivity a) {
        // The asked_notifications flag makes this a one-time prompt across launches. It is written
        // before the delayed request is posted, so a request that never runs is not retried.
        var prefs = a.getSharedPreferences("webview_app_prefs", Context.MODE_PRIVATE);
        if (prefs.getBoolean("asked_notifications", false)) return;
        ActivityContext helper = a.permissionHelper;
        // Below API 33 the list is empty, and the method returns without setting the asked flag.
        List<String> perms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? CollectionsKt.listOf(Manifest.permission.POST_NOTIFICATIONS)
                : CollectionsKt.emptyList();
        if (perms.isEmpty()) return;
        boolean allGranted = true;
        // A single permission not yet held is enough to make the request; if every permission is
        // held, the flag stays unset.
        for (String p : perms) {
            if (!helper.hasPermission(p)) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) return;
        prefs.edit().putBoolean("asked_notifications", true).apply();
        // Posts the request on the main handler 2500 ms later, with the permission list and kind
        // 3.
        a.mainHandler.postDelayed(new ActivityTask(a, perms, 3), 2500);
    }

    /**
     * Shows a retryable snackbar if the page had already loaded successfully (and
     * the error isn't a permanent block), else routes to the full status screen.
     */
    public void onLoadError(ErrorType type, String message) {
        MainActivity a = activity;
        // After a successful load, only a snackbar with a retry action is shown and the current
        // page stays visible. BLOCKED errors, and any error before the first load, go to the full
        // status screen.
        if (a.pageLoaded && type != ErrorType.BLOCKED) {
            a.shell.progressBar.setVisibility(View.GONE);
            a.shell.swipeRefresh.setRefreshing(false);
            a.shell.showSnackbar(message, a.getString(R.string.retry),
                    new TaskSupplier(6, a));
            return;
        }
        a.showStatusScreen(type, message);
    }

    /**
     * Fires on every URL change in the WebView - syncs the nav bar's selected
     * item, the navigation icons, the back callback's enabled state, and hides
     * the empty text when online.
     */
    public void onUrlChanged(String url) {
        MainActivity a = activity;
        // lastUrl is stored before any check, so it also records null or blank URLs.
        a.lastUrl = url;
        if (a.shell.bottomNavEnabled && url != null && !StringsKt.isBlank(url)) {
            Map.Entry<Integer, NavItem> best = null;
            int bestLen = 0;
            // Each non-external nav item is scored with MainLayout.commonPrefixLength against the
            // URL. Only a strictly higher score replaces the current best, so ties keep the first
            // entry in iteration order. The winner is selected only if its score is at least 12.
            for (var e : a.shell.bottomNavItems.entrySet()) {
                if (e.getValue().external) continue;
                int len = MainLayout.commonPrefixLength(url, e.getValue().url);
                if (best == null || len > bestLen) { best = e; bestLen = len; }
            }
            if (best != null && bestLen >= 12) {
                BottomNavigationView nav = a.shell.bottomNav;
                // An item that is already selected is not checked again, and a missing menu item
                // is ignored.
                if (nav.getSelectedItemId() != best.getKey()) {
                    MenuItem item = nav.getMenu().findItem(best.getKey());
                    if (item != null) item.setChecked(true);
                }
            }
        }
        // The icons and the back callback are refreshed on every URL change, because the history
        // state may have changed.
        boolean back = a.shell.webView.canGoBack();
        a.shell.updateNavigationIcon(back, a.shell.webView.canGoForward());
        a.updateBackCallback();

        // counts as online when no connectivity service is available
        boolean online = true;
        Object service = a.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager cm = service instanceof ConnectivityManager ? (ConnectivityManager) service : null;
        if (cm != null) {
            Network network = cm.getActiveNetwork();
            // If the service exists but there is no active network, or the network lacks the
            // internet capability, the device counts as offline.
            if (network != null) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                online = capabilities != null
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            } else {
                online = false;
            }
        }
        // Offline mode is only cleared here, never turned on, so a URL change while offline leaves
        // the current mode unchanged.
        if (online) {
            a.shell.setOfflineMode(false);
        }
    }
}
