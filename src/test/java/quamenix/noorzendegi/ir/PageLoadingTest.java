/*
 * Tests the main activity's page-loading behaviour under Robolectric by calling the WebView client
 * and chrome client callbacks directly and moving the main looper's clock forward. Each test
 * starts an activity through TestShell with a JSON config and captures its layout, WebView and
 * client through use. It then sends requests, errors, progress and network events and checks which
 * views change visibility or text: the splash overlay, error screen, progress bar, toolbar and
 * snackbar. Delayed work that the activity posts runs as the test calls idle, so the checks on
 * timing follow the durations passed to idle.
 */
package quamenix.noorzendegi.ir;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.webview.AppWebViewClient;
import app.webview.ErrorType;
import app.webview.MainLayout;
import app.webview.NetworkWatcher;

@RunWith(RobolectricTestRunner.class)
public class PageLoadingTest {
    /**
     * The URL the shipped config is expected to load, and the URL of every request built by
     * mainFrame.
     */
    static final String URL = "https://noorzendegi.ir/";
    /**
     * Handles on the current activity. Each call to use overwrites them, so when a test starts a
     * second activity, every later assertion reads the newest one.
     */
    MainActivity a;
    MainLayout ui;
    WebView web;
    AppWebViewClient client;

    /**
     * Reads the layout, its WebView and the WebViewClient installed on that WebView. The cast
     * requires the activity to have set an AppWebViewClient; any other client ends the test with a
     * ClassCastException.
     */
    void use(MainActivity activity) {
        a = activity;
        ui = a.shell;
        web = ui.webView;
        client = (AppWebViewClient) shadowOf(web).getWebViewClient();
    }

    /**
     * Starts online with the given config JSON, where null means the shipped config, and makes
     * that activity the current one.
     */
    void start(String json) throws Exception {
        use(TestShell.start(json));
    }

    /**
     * Reports no internet before the activity is built, so the start-up path sees the device
     * offline; setup then drives the activity through creation to resumed.
     */
    void startOffline() throws Exception {
        TestShell.online(false);
        use(TestShell.controller(null, null).setup().get());
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that come due; idle(0) only runs
     * tasks that are already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Builds a GET request for URL in which only the main-frame flag varies; that flag decides
     * whether the client treats an error as a page-level failure. The headers are null.
     */
    static WebResourceRequest mainFrame(boolean main) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(URL); }
            public boolean isForMainFrame() { return main; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    static WebResourceError error(int code, String description) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return description; }
        };
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string, or null if
     * there is none. It finds snackbar text and buttons that have no field on the layout. The loop
     * condition re-checks instanceof on each pass, so leaf views skip the loop.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(text((TextView) view))) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void splashHeldUntilOverlayShowsOnSlowPageThenHiddenAfterMinimum() throws Exception {
        // With a 4000 ms splash, the pre-draw check stops holding frames back once 4000 ms have
        // passed, and the overlay is still visible because no page has finished yet.
        start("{\"splashDurationMs\":4000}");
        ViewTreeObserver observer = a.findViewById(android.R.id.content).getViewTreeObserver();
        assertTrue(observer.dispatchOnPreDraw()); // true: the first frame is held back
        idle(4000);
        assertFalse(observer.dispatchOnPreDraw());
        assertEquals(VISIBLE, ui.floatingContainer.getVisibility());
        client.onPageFinished(web, URL);
        idle(2000); // the minimum runs on System.currentTimeMillis: leave room for real time
        assertEquals(VISIBLE, ui.floatingContainer.getVisibility());
        // A total of 4300 ms after onPageFinished, the overlay must be gone.
        idle(2300);
        assertEquals(GONE, ui.floatingContainer.getVisibility());
        idle(60000);
        assertEquals(GONE, ui.errorView.getVisibility()); // loaded: no timeout
    }

    @Test
    public void splashSkippedOnceAPageLoadedInAnEarlierRun() throws Exception {
        start(null);
        client.onPageFinished(web, URL);
        // A second activity, started after a page finished in the first one, shows no overlay at
        // 1000 ms, so the earlier load is remembered across activities.
        start(null);
        idle(1000);
        assertEquals(GONE, ui.floatingContainer.getVisibility());
        // The remembered load is the same, but with skipForReturningUsers off the overlay is still
        // visible at 1000 ms.
        start("{\"skipForReturningUsers\":false}");
        idle(1000);
        assertEquals(VISIBLE, ui.floatingContainer.getVisibility());
    }

    @Test
    public void progressBarAndLiveTitleFollowThePage() throws Exception {
        // With the toolbar and the live title on, progress below 100 shows the bar at that value,
        // and progress of 100 hides it.
        start("{\"toolbarEnabled\":true,\"liveToolbarTitle\":true}");
        a.chromeClient.onProgressChanged(web, 40);
        assertEquals(VISIBLE, ui.progressBar.getVisibility());
        assertEquals(40, ui.progressBar.getProgress());
        a.chromeClient.onProgressChanged(web, 100);
        assertEquals(GONE, ui.progressBar.getVisibility());
        a.chromeClient.onReceivedTitle(web, "Shop");
        // A title equal to the page URL and a blank title are both ignored, so the toolbar keeps
        // "Shop".
        a.chromeClient.onReceivedTitle(web, URL);
        a.chromeClient.onReceivedTitle(web, " ");
        assertEquals("Shop", ui.toolbar.getTitle().toString());

        // With the bar disabled it stays hidden at 40, and the static title wins over the page
        // title even though liveToolbarTitle is on.
        start("{\"showProgressBar\":false,\"toolbarEnabled\":true,\"liveToolbarTitle\":true,\"staticToolbarTitle\":\"Noor\"}");
        a.chromeClient.onProgressChanged(web, 40);
        assertEquals(GONE, ui.progressBar.getVisibility());
        a.chromeClient.onReceivedTitle(web, "Shop");
        assertEquals("Noor", ui.toolbar.getTitle().toString());
    }

    @Test
    public void finishedPageGetsNoSelectStyleUnlessTextSelectionElseRefreshProbe() throws Exception {
        // Only the last script evaluated after onPageFinished is checked. By default it carries
        // the app-native-no-select style; with textSelection on, the last script is the one that
        // mentions __quamenixPtrInstalled.
        start(null);
        client.onPageFinished(web, URL);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("app-native-no-select"));
        start("{\"textSelection\":true}");
        client.onPageFinished(web, URL);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("__quamenixPtrInstalled"));
    }

    @Test
    public void mainFrameErrorsShowStatusScreenBeforeLoadAndRetrySnackbarAfter() throws Exception {
        start(null);
        // A sub-frame error leaves the error screen hidden. The same error on the main frame,
        // before any page has loaded, shows the server-error screen, with the description appended
        // in parentheses to the configured error text.
        client.onReceivedError(web, mainFrame(false), error(-2, "sub"));
        assertEquals(GONE, ui.errorView.getVisibility());
        client.onReceivedError(web, mainFrame(true), error(-2, "net::ERR_FAILED"));
        assertEquals(VISIBLE, ui.errorView.getVisibility());
        assertEquals(a.getString(R.string.error_server), text(ui.titleText));
        assertEquals(a.config.errorText + " (net::ERR_FAILED)", text(ui.subtitleText));
        assertEquals(R.drawable.ic_error, shadowOf(ui.logoImage.getDrawable()).getCreatedFromResId());
        // The one-element array lets the anonymous handler record the cancel call. The SSL error
        // is passed as null, yet the handler is still cancelled and the title switches to the SSL
        // message.
        boolean[] cancelled = {false};
        client.onReceivedSslError(web, new SslErrorHandler() {
            public void cancel() { cancelled[0] = true; }
        }, null);
        assertTrue(cancelled[0]);
        assertEquals(a.getString(R.string.error_ssl), text(ui.titleText));

        // Once a page has started and finished, a later main-frame error keeps the error screen
        // hidden. After 100 ms, the timeout text and a retry action appear in the tree and are
        // found by their text.
        client.onPageStarted(web, URL, null);
        client.onPageFinished(web, URL);
        client.onReceivedError(web, mainFrame(true), error(-8, "slow"));
        idle(100);
        assertEquals(GONE, ui.errorView.getVisibility());
        View root = a.findViewById(android.R.id.content);
        assertNotNull(find(root, a.getString(R.string.error_timeout)));
        // Clicking that retry action switches the error screen's retry button to its retrying
        // label.
        find(root, a.getString(R.string.retry)).performClick();
        assertEquals(a.getString(R.string.button_retrying), text(ui.retryButton));
    }

    @Test
    public void offlineShowsOfflineScreenAtStartAndServesFromCacheAfterALoad() throws Exception {
        // Offline at start, the offline title, the configured offline text and the cloud-off icon
        // are shown, and no URL is loaded.
        startOffline();
        assertEquals(VISIBLE, ui.errorView.getVisibility());
        assertEquals(a.getString(R.string.error_offline), text(ui.titleText));
        assertEquals(a.config.offlineText, text(ui.subtitleText));
        assertEquals(R.drawable.ic_cloud_off, shadowOf(ui.logoImage.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(web).getLastLoadedUrl());

        // After a page has finished online, a target_url intent received while offline still loads
        // that URL. It switches the cache mode to cache-else-network and keeps the error screen
        // hidden.
        start(null);
        client.onPageFinished(web, URL);
        TestShell.online(false);
        a.onNewIntent(new Intent().putExtra("target_url", URL + "cart"));
        assertEquals(URL + "cart", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web.getSettings().getCacheMode());
        assertEquals(GONE, ui.errorView.getVisibility());
        TestShell.online(true);
        // Calls onAvailable on every registered network callback to simulate the network coming
        // back; once the looper drains, the cache mode is back to the default.
        shadowOf(a.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().forEach(watcher -> watcher.onAvailable(null));
        idle(0);
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());
    }

    @Test
    public void slowLoadHintsChangeSplashTextThenTimeoutStopsOnTimeoutScreen() throws Exception {
        // With hints every 1000 ms and a 5000 ms timeout, the splash reads the loading text at
        // 1000 ms and the please-wait text at 2000 ms. At 5000 ms the timeout screen shows, and
        // 300 ms later the overlay is gone.
        start("{\"slowLoadHintMs\":1000,\"loadTimeoutMs\":5000}");
        idle(1000);
        assertEquals(a.getString(R.string.msg_loading), text(ui.splashText));
        idle(1000);
        assertEquals(a.getString(R.string.msg_please_wait), text(ui.splashText));
        idle(3000);
        assertEquals(VISIBLE, ui.errorView.getVisibility());
        assertEquals(a.getString(R.string.error_timeout), text(ui.titleText));
        idle(300);
        assertEquals(GONE, ui.floatingContainer.getVisibility());
    }

    @Test
    public void retryReloadsAndRestsAndNetworkReturnReloadsAndLossShowsOfflineText() throws Exception {
        // Takes the first registered network callback and casts it to NetworkWatcher, so the test
        // can call onAvailable and onLost itself.
        startOffline();
        NetworkWatcher watcher = (NetworkWatcher) shadowOf(a.getSystemService(ConnectivityManager.class))
                .getNetworkCallbacks().iterator().next();
        TestShell.online(true);
        // Retry while online disables the button, shows the retrying label and loads URL. After
        // 1500 ms the button is enabled again.
        ui.retryButton.performClick();
        assertFalse(ui.retryButton.isEnabled());
        assertEquals(a.getString(R.string.button_retrying), text(ui.retryButton));
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        idle(1500);
        assertTrue(ui.retryButton.isEnabled());
        // Retry while offline keeps the error screen up; a later onAvailable, with internet back,
        // hides it.
        TestShell.online(false);
        ui.retryButton.performClick();
        assertEquals(VISIBLE, ui.errorView.getVisibility());
        TestShell.online(true);
        watcher.onAvailable(null);
        idle(0);
        assertEquals(GONE, ui.errorView.getVisibility());
        // After a page has finished, losing the network shows the layout's empty-text view, and
        // getting the network back hides it.
        client.onPageFinished(web, URL);
        watcher.onLost(null);
        idle(0);
        assertEquals(VISIBLE, ui.getEmptyText().getVisibility());
        watcher.onAvailable(null);
        idle(0);
        assertEquals(GONE, ui.getEmptyText().getVisibility());
    }

    @Test
    public void rendererGoneRecreatesTheActivityOnTheLastUrl() throws Exception {
        // onRenderProcessGone must report the crash as handled. Once the looper drains, the
        // controller holds a different activity, and its WebView loads the last started URL, URL +
        // "page", not the start URL.
        TestShell.online(true);
        ActivityController<MainActivity> controller = TestShell.controller(null, null).setup();
        use(controller.get());
        client.onPageStarted(web, URL + "page", null);
        assertTrue(client.onRenderProcessGone(web, null));
        idle(0);
        assertNotSame(a, controller.get());
        assertEquals(URL + "page", shadowOf(controller.get().shell.webView).getLastLoadedUrl());
    }

    @Test
    public void classifyErrorByCodeThenByConnectivity() throws Exception {
        // The code check comes first: -2 is GENERIC online and OFFLINE once offline, while -8
        // stays TIMEOUT even offline.
        start(null);
        assertEquals(ErrorType.TIMEOUT, client.classifyError(-8));
        assertEquals(ErrorType.SSL, client.classifyError(-11));
        assertEquals(ErrorType.GENERIC, client.classifyError(-2));
        TestShell.online(false);
        assertEquals(ErrorType.OFFLINE, client.classifyError(-2));
        assertEquals(ErrorType.TIMEOUT, client.classifyError(-8));
    }
}
