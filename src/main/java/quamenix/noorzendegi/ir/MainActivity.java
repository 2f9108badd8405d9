/*
 * Runs a configurable WebView shell. onCreate first loads an AppConfig that is cached for the
 * whole process, then styles the window edge to edge and builds MainLayout and SplashScreen. It
 * then applies the config to the WebView settings, cookies, JavaScript interfaces, toolbar,
 * pull-to-refresh, bottom navigation, drawer, network callback and back handling, and finally
 * picks the first URL to load. Page loads go through loadUrlIfOnline, which checks connectivity
 * and then either shows the status screen or calls loadUrl; loadUrl clears the error view and arms
 * three delayed tasks on mainHandler. Intent handling, lifecycle callbacks and the share and
 * dialog helpers share currentUrl, lastUrl, pendingExternalLoad and handledIntentUrl, and lastUrl
 * is saved to preferences in onStop.
 */
package quamenix.noorzendegi.ir;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.splash.DrawerWindowInsets;
import app.splash.SplashScreenController;

import helpers.ActivityContext;

import tasks.ViewPostAction;

import launch.SplashBase;

import adapters.FunctionAdapter;

import listeners.CallbackWrapper;
import listeners.ScrollTouchListener;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import app.webview.ActivityCallbacks;
import app.webview.AppConfig;
import app.webview.AppWebViewClient;
import app.webview.BackPressHandler;
import app.webview.BlobBridge;
import webshell.BottomNavListener;
import app.webview.ConfigLoader;
import app.webview.DownloadNotifier;
import app.webview.DownloadStartListener;
import app.webview.ErrorType;
import app.webview.LongClickBlocker;
import app.webview.MainActivityTask;
import app.webview.MainLayout;
import app.webview.MenuActionListener;
import app.webview.NavItem;
import app.webview.NetworkWatcher;
import app.webview.PageEvents;
import app.webview.PaymentUrls;
import app.webview.PromptClickListener;
import app.webview.ScrollStateBridge;
import app.webview.ShellWebChromeClient;
import app.webview.SplashScreen;
import app.webview.SplashTask;
import app.webview.TaskSupplier;
import app.webview.UrlUtils;
import app.webview.WindowInsetsListener;
import app.webview.WebAppBridge;
import base.DownloadCompleteReceiver;

public final class MainActivity extends AppCompatActivity {
    /**
     * Built from the activity alone in the field initialiser. It is passed to the chrome client
     * and the download handler, and requestNotificationPermission uses it to check and request
     * permissions.
     */
    public final ActivityContext permissionHelper;
    /**
     * Bound to the main looper. It carries the retry task and the three load-timeout tasks, and
     * onDestroy removes every pending callback on it.
     */
    public final Handler mainHandler;
    /**
     * Its enabled state is recomputed by updateBackCallback whenever the drawer opens or closes,
     * and once at the end of onCreate.
     */
    public final OnBackPressedCallback backPressCallback;
    /**
     * Registered in the constructor because an activity-result launcher must be registered before
     * the activity reaches the started state.
     */
    public final ActivityResultLauncher<Intent> fileChooserLauncher;
    public SplashScreen splash;
    /**
     * Empty until onCreate sets it to either the asset entry file URL or config.startUrl.
     * checkNetworkAndLoad falls back to it when no URL has been requested yet.
     */
    public String startUrl;
    public MainLayout shell;

    /**
     * A second ActivityContext, this one built in onCreate with the config and the permission
     * helper. It backs the download listener and the blob JavaScript bridge.
     */
    public ActivityContext downloadHandler;

    /**
     * When true and config.offlineFallback is on, an offline load goes straight to the WebView in
     * offline mode instead of the status screen.
     */
    public boolean pageLoaded;
    /**
     * Set by handleIntent when an intent supplied a URL that was loaded. onCreate then skips state
     * restore and the start URL, so the intent URL is not overwritten.
     */
    public boolean handledIntentUrl;

    /**
     * Volatile, so a write from any thread is visible to the main-thread readers: sharing, the
     * onResume reload and persistence in onStop.
     */
    public volatile String lastUrl;
    /**
     * When true, onSaveInstanceState leaves the WebView state out of the bundle.
     */
    public boolean stateSaveDisabled;

    /**
     * Null means no status screen is showing. loadUrl resets it to null and showStatusScreen sets
     * it.
     */
    public ErrorType errorType;

    /**
     * Set when a URL is handed to another app while payment redirects are enabled. onResume
     * consumes it once to reload lastUrl, and handleIntent clears it when an intent URL wins
     * instead.
     */
    public boolean pendingExternalLoad;
    public long loadStartTime;

    public AppConfig config;

    /**
     * Null when no ConnectivityManager exists or registration threw; onDestroy unregisters it only
     * when it is non-null.
     */
    public NetworkWatcher networkWatcher;

    /**
     * Holds the download-complete receiver and its registered flag. onCreate registers the
     * receiver at most once per notifier, and onDestroy unregisters it only when the flag says it
     * was registered.
     */
    public final DownloadNotifier downloadNotifier;

    /**
     * Field setup runs before onCreate. That is early enough for registerForActivityResult, whose
     * results go to the ActivityCallbacks instance.
     */
    public MainActivity() {
        this.downloadNotifier = new DownloadNotifier(this);
        this.permissionHelper = new ActivityContext(this);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.startUrl = "";
        this.fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityCallbacks(this, 2));
        this.backPressCallback = new BackPressHandler(this);
    }

    /**
     * The most recent URL requested through loadUrl or loadUrlIfOnline, kept even when that load
     * was stopped by the offline check, so a retry targets it.
     */
    public String currentUrl;

    public ShellWebChromeClient chromeClient;
    /**
     * The three tasks armed by scheduleLoadTimeouts are kept in these fields so cancelLoadTimeouts
     * can remove exactly these callbacks from mainHandler.
     */
    public MainActivityTask loadingHintTask;
    public MainActivityTask slowHintTask;
    public MainActivityTask timeoutTask;

    public boolean firstLoadHandled;

    /**
     * Retry path. Local HTML skips the connectivity check. A missing ConnectivityManager counts as
     * online. No active network, or no capabilities for it, counts as offline. Otherwise the
     * INTERNET capability decides.
     */
    public final void checkNetworkAndLoad() {
        if (!config.isLocalHtml()) {
            Object systemService = getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager connectivity;
            if (systemService instanceof ConnectivityManager) {
                connectivity = (ConnectivityManager) systemService;
            } else {
                connectivity = null;
            }
            boolean isOnline;
            if (connectivity == null) {
                isOnline = true;
            } else {
                Network network = connectivity.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(network);
                    if (capabilities != null) {
                        isOnline = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    } else {
                        isOnline = false;
                    }
                } else {
                    isOnline = false;
                }
            }
            // When offline, the status screen shows the configured offline text (or the default
            // hint if that is blank), and a snackbar always shows the default hint.
            if (!isOnline) {
                String offlineMsg = config.offlineText;
                if (StringsKt.isBlank(offlineMsg)) {
                    offlineMsg = getString(R.string.no_connection_hint);
                }
                showStatusScreen(ErrorType.OFFLINE, offlineMsg);
                shell.showSnackbar(getString(R.string.no_connection_hint), null, null);
                return;
            }
        }

        // The retry button is disabled and relabelled before loading. The task posted 1.5 s later
        // sits on mainHandler, so onDestroy removes it if it is still pending.
        MaterialButton retryButton = shell.retryButton;
        retryButton.setEnabled(false);
        retryButton.setText(R.string.button_retrying);
        String target = currentUrl;
        // Reloads currentUrl, or startUrl when nothing has been requested yet. This goes through
        // loadUrl directly, because connectivity was just checked.
        loadUrl(target == null ? this.startUrl : target);

        MainActivityTask retryTask = new MainActivityTask(this, 2);
        mainHandler.postDelayed(retryTask, 1500L);
    }

    /**
     * Cancels any earlier set first, so at most one set of load tasks is ever pending. The first
     * task fires at max(slowLoadHintMs, 1000), the second at twice that, and the third at
     * max(loadTimeoutMs, 5000). For example, a hint of 400 and a timeout of 3000 give 1000, 2000
     * and 5000 ms; a hint of 2500 and a timeout of 20000 give 2500, 5000 and 20000 ms.
     */
    public final void scheduleLoadTimeouts() {
        cancelLoadTimeouts();
        long hintDelayMs = config.slowLoadHintMs;
        if (hintDelayMs < 1000L) {
            hintDelayMs = 1000L;
        }

        MainActivityTask loadingHint = new MainActivityTask(this, 3);
        mainHandler.postDelayed(loadingHint, hintDelayMs);
        this.loadingHintTask = loadingHint;
        MainActivityTask slowHint = new MainActivityTask(this, 4);
        mainHandler.postDelayed(slowHint, hintDelayMs * 2);
        this.slowHintTask = slowHint;
        MainActivityTask timeout = new MainActivityTask(this, 5);
        long timeoutMs = config.loadTimeoutMs;
        mainHandler.postDelayed(timeout, timeoutMs < 5000L ? 5000L : timeoutMs);
        this.timeoutTask = timeout;
    }

    /**
     * The shared text is config.shareText when it is not blank, otherwise lastUrl, otherwise
     * config.startUrl. Any failure to open the chooser is swallowed, so sharing never crashes the
     * activity.
     */
    public final void shareCurrentUrl() {
        String urlToShare = config.shareText;
        if (StringsKt.isBlank(urlToShare)) {
            urlToShare = lastUrl;
            if (urlToShare == null) {
                urlToShare = config.startUrl;
            }
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.share_subject));
        intent.putExtra("android.intent.extra.TEXT", urlToShare);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.share_dialog_title)));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Passes aboutText, or the default message when it is blank. The title is the share subject
     * string.
     */
    public final void showDefaultDialog() {
        String alertMessage = config.aboutText;
        if (StringsKt.isBlank(alertMessage)) {
            alertMessage = getString(R.string.dialog_default_message);
        }
        showAlertDialog(alertMessage, getString(R.string.share_subject), getString(android.R.string.ok));
    }

    /**
     * A blank title, message or button label is replaced by its default; a blank message falls
     * back first to aboutText and then to the default message. The positive button has no
     * listener, so it only dismisses the dialog. The neutral button appears only when websiteUrl
     * is non-null and not blank, and its listener receives that URL.
     */
    public final void showAlertDialog(String alertMessage, String title, String okText) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        if (StringsKt.isBlank(title)) {
            title = getString(R.string.share_subject);
        }
        builder.setTitle(title);
        String actionTarget = null;
        if (StringsKt.isBlank(alertMessage)) {
            alertMessage = config.aboutText;
            if (StringsKt.isBlank(alertMessage)) {
                alertMessage = getString(R.string.dialog_default_message);
            }
        }
        builder.setMessage(alertMessage);
        if (StringsKt.isBlank(okText)) {
            okText = getString(android.R.string.ok);
        }
        builder.setPositiveButton(okText, null);
        String configuredTarget = config.websiteUrl;
        if (configuredTarget != null) {
            if (!StringsKt.isBlank(configuredTarget)) {
                actionTarget = configuredTarget;
            }
            // Optional neutral button, only when the config supplies a target
            if (actionTarget != null) {
                PromptClickListener listener = new PromptClickListener(this, actionTarget, 1);
                builder.setNeutralButton(R.string.action_share, listener);
            }
        }
        builder.show();
    }

    /**
     * Cancels the load tasks first, so none of them runs after this screen is up, and records the
     * type so loadUrl can clear it later. A null errType fails at the switch with a
     * NullPointerException.
     */
    public final void showStatusScreen(ErrorType errType, String msg) {
        cancelLoadTimeouts();
        errorType = errType;

        splash.cancelPending();
        splash.scheduleHide(true);
        // Only OFFLINE gets the cloud-off icon; every other type shares the generic error icon.
        int iconRes = errType == ErrorType.OFFLINE
                ? R.drawable.ic_cloud_off
                : R.drawable.ic_error;
        shell.logoImage.setImageResource(iconRes);
        int titleRes;
        // Maps the type to a title. Note that BLOCKED shows the connection string and GENERIC
        // shows the server string, so edit the resource names with care.
        switch (errType) {
            case OFFLINE:
                titleRes = R.string.error_offline;
                break;
            case TIMEOUT:
                titleRes = R.string.error_timeout;
                break;
            case SSL:
                titleRes = R.string.error_ssl;
                break;
            case SERVER:
                titleRes = R.string.error_http;
                break;
            case BLOCKED:
                titleRes = R.string.error_connection;
                break;
            case GENERIC:
                titleRes = R.string.error_server;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        shell.titleText.setText(titleRes);
        shell.subtitleText.setText(msg);
        // Shows the error view and stops both progress indicators, so no spinner stays visible
        // under the error.
        shell.errorView.setVisibility(View.VISIBLE);
        shell.progressBar.setVisibility(View.GONE);
        shell.swipeRefresh.setRefreshing(false);
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Records currentUrl before the check, so the retry button targets this URL even when the load
     * is refused. The connectivity rules match checkNetworkAndLoad, but a missing network shows no
     * snackbar here.
     */
    public final void loadUrlIfOnline(String url) {
        currentUrl = url;
        if (!config.isLocalHtml()) {
            Object systemService = getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager connectivity;
            if (systemService instanceof ConnectivityManager) {
                connectivity = (ConnectivityManager) systemService;
            } else {
                connectivity = null;
            }
            boolean isOnline;
            if (connectivity == null) {
                isOnline = true;
            } else {
                Network network = connectivity.getActiveNetwork();
                isOnline = false;
                if (network != null) {
                    NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(network);
                    if (capabilities != null) {
                        isOnline = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    }
                }
            }
            if (!isOnline) {
                // Offline but a page was already shown: let the WebView serve it from cache
                if (config.offlineFallback && pageLoaded) {
                    shell.setOfflineMode(true);
                    shell.webView.loadUrl(url);
                    return;
                }
                String offlineMessage = config.offlineText;
                if (StringsKt.isBlank(offlineMessage)) {
                    offlineMessage = getString(R.string.no_connection_hint);
                }
                showStatusScreen(ErrorType.OFFLINE, offlineMessage);
                return;
            }
        }
        loadUrl(url);
    }

    /**
     * Stays enabled while the overlay container is visible, the drawer is open, the shell reports
     * an open overlay, or the WebView has history. Only when none of these apply does
     * exitConfirmMode decide: "off" disables the callback so the system back action proceeds. For
     * example, with the drawer closed, no history and mode "off", the callback is disabled.
     */
    public final void updateBackCallback() {
        boolean canGoBack = true;

        if (shell.overlayContainer.getVisibility() != View.VISIBLE) {
            boolean drawerIsClosed = !shell.drawerLayout.isDrawerOpen(GravityCompat.START);
            if (drawerIsClosed) {
                if (!shell.hasOpenOverlay()) {
                    if (!shell.webView.canGoBack()) {
                        canGoBack = !config.exitConfirmMode.equals("off");
                    }
                }
            }
        }

        backPressCallback.setEnabled(canGoBack);
    }

    /**
     * Reapplies the system bar style when a configuration change is delivered to the running
     * activity instead of recreating it.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        shell.applySystemBarStyle();
    }

    /**
     * Order matters here. The splash installer is prepared, the config is loaded and night mode is
     * set, all before super.onCreate. The controller class is chosen for API 31 and above, and
     * SplashBase is used below that.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        int sdkInt = Build.VERSION.SDK_INT;
        SplashBase splashInstaller;
        if (sdkInt >= Build.VERSION_CODES.S) {
            splashInstaller = new SplashScreenController(this);
        } else {
            splashInstaller = new SplashBase(this);
        }
        splashInstaller.prepare();

        // Double-checked load: the unlocked read avoids locking once the config is cached, and the
        // second read inside the lock makes concurrent creators share one loadConfig result.
        AppConfig parsedConfig = ConfigLoader.cachedConfig;
        if (parsedConfig == null) {
            synchronized (ConfigLoader.instance) {
                parsedConfig = ConfigLoader.cachedConfig;
                if (parsedConfig == null) {
                    parsedConfig = ConfigLoader.loadConfig(this);
                    ConfigLoader.cachedConfig = parsedConfig;
                }
            }
        }

        config = parsedConfig;

        // Set before super.onCreate so the delegate applies the chosen night mode while the
        // activity is being created.
        applyNightMode();
        // Edge to edge: transparent status bar, scrimmed navigation bar, bar icons by night mode
        int lightScrim = Color.argb(0xe6, 0xFF, 0xFF, 0xFF);
        int darkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b);
        View root = getWindow().getDecorView();
        Resources res = root.getResources();
        // Dark bars follow the current night bits. They pick the navigation scrim colour, and
        // light bar icons are requested only when the bars are not dark.
        boolean darkBar = (res.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        Window window = getWindow();
        // Content draws behind the system bars; the insets listener on topInsetView later supplies
        // the status bar height.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(darkBar ? darkScrim : lightScrim);
        WindowInsetsControllerCompat barController = new WindowInsetsControllerCompat(window, root);
        barController.setAppearanceLightStatusBars(!darkBar);
        barController.setAppearanceLightNavigationBars(!darkBar);
        // API 28 and above: content may extend into display cutouts on the short edges.
        if (sdkInt >= Build.VERSION_CODES.P) {
            window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.onCreate(savedInstanceState);

        // FLAG_SECURE is applied before the content is set. It blocks screenshots and display on
        // non-secure screens.
        if (config.blockScreenshots) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_main);

        // SplashScreen takes the shell, so MainLayout must be built first, and both are built
        // after setContentView.
        shell = new MainLayout(this, config);

        SplashScreen splashScreen = new SplashScreen(this, config, shell);
        splash = splashScreen;

        splashInstaller.attach(new FunctionAdapter(splashScreen));
        Handler handler = splashScreen.handler;
        // When the splash is disabled, a task runs after 120 ms. Otherwise the hide task waits
        // splashDurationMs clamped to 300–6000 ms: 100 becomes 300, 8000 becomes 6000, and 2000
        // stays 2000.
        if (!splashScreen.enabled) {
            handler.postDelayed(new SplashTask(splashScreen, 0), 120L);
        } else {
            SplashTask autoHideTask = new SplashTask(splashScreen, 1);
            long splashDuration = config.splashDurationMs;
            long clamped = splashDuration < 300L ? 300L : (splashDuration > 6000L ? 6000L : splashDuration);
            handler.postDelayed(autoHideTask, clamped);
        }

        // The logo follows splashShowLogo, while the spinner and its text follow
        // splashShowLoading. The container is hidden only when both flags are false.
        shell.brandImage.setVisibility(config.splashShowLogo ? View.VISIBLE : View.GONE);
        shell.loadingSpinner.setVisibility(config.splashShowLoading ? View.VISIBLE : View.GONE);
        shell.splashText.setVisibility(config.splashShowLoading ? View.VISIBLE : View.GONE);
        shell.splashContent.setVisibility(!config.splashShowLogo && !config.splashShowLoading ? View.GONE : View.VISIBLE);
        String spinnerText = config.loadingText;
        if (StringsKt.isBlank(spinnerText)) {
            spinnerText = getString(R.string.button_retrying);
        }
        shell.splashText.setText(spinnerText);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        int barColor = getColor(R.color.status_bar_background);
        View statusBar = shell.topInsetView;
        statusBar.setBackgroundColor(barColor);

        // Insets reach the status bar view through the listener. View.post queues the action until
        // the view is attached, so it runs with the view in the hierarchy.
        ViewCompat.setOnApplyWindowInsetsListener(statusBar, new WindowInsetsListener(shell));
        statusBar.post(new ViewPostAction(14, shell));

        shell.applySystemBarStyle();

        WebView wv = shell.webView;
        wv.setBackgroundColor(getColor(R.color.web_background));
        wv.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        wv.setVerticalScrollBarEnabled(config.sideScrollbars);
        wv.setHorizontalScrollBarEnabled(config.sideScrollbars);
        wv.setFocusable(true);
        wv.setFocusableInTouchMode(true);
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(config.javascriptEnabled);
        webSettings.setDomStorageEnabled(config.domStorage);
        webSettings.setDatabaseEnabled(config.databaseStorage);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setSupportZoom(config.supportZoom);
        webSettings.setBuiltInZoomControls(config.supportZoom);
        // Zoom buttons are shown only when zoom itself is supported and zoomButtons is set.
        webSettings.setDisplayZoomControls(config.supportZoom && config.zoomButtons);
        webSettings.setUseWideViewPort(config.wideViewport);
        webSettings.setLoadWithOverviewMode(config.overviewMode);
        // blockPopups turns off both multiple-window support and automatic window opening from
        // script.
        webSettings.setSupportMultipleWindows(!config.blockPopups);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(!config.blockPopups);
        webSettings.setMediaPlaybackRequiresUserGesture(!config.mediaPlaybackWithoutGesture);
        webSettings.setAllowFileAccess(config.allowFileAccess || config.isLocalHtml());
        webSettings.setAllowContentAccess(config.allowContentAccess);
        // Universal and file-URL cross-origin access is granted only to local HTML with the
        // cross-origin flag set.
        if (config.isLocalHtml() && config.allowCrossOriginForLocalFiles) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        webSettings.setMixedContentMode(config.mixedContent ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        String cacheMode = config.cacheMode;
        // Both "highly_cached" and "offline_first" map to cache-else-network, "no_cache" bypasses
        // the cache, and any other value uses the default. cacheMode must be non-null, since
        // equals is called on it.
        webSettings.setCacheMode(
                cacheMode.equals("highly_cached") ? WebSettings.LOAD_CACHE_ELSE_NETWORK :
                        cacheMode.equals("offline_first") ? WebSettings.LOAD_CACHE_ELSE_NETWORK :
                                cacheMode.equals("no_cache") ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);

        // A non-blank custom agent replaces the whole string. Otherwise the WebView default is the
        // base. desktopMode swaps in a fixed desktop Linux agent; failing that,
        // hideAndroidUserAgent strips the "; wv" token. The suffix is appended after a space
        // unless the string already contains it (case-sensitive), and the result is trimmed and
        // applied only if it is not blank. For example, "... Mobile" with suffix "X" becomes "...
        // Mobile X".
        String customUa = config.customUserAgent;
        if (customUa != null && !StringsKt.isBlank(customUa)) {
            webSettings.setUserAgentString(customUa);
        } else {
            String baseUa = webSettings.getUserAgentString();
            if (baseUa == null) baseUa = "";
            if (config.desktopMode)
                baseUa = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36";
            else if (config.hideAndroidUserAgent)
                baseUa = baseUa.replace("; wv", "");
            String extra = config.userAgentSuffix;
            if (extra != null && !StringsKt.isBlank(extra) && !StringsKt.contains(baseUa, extra, false))
                baseUa = StringsKt.trim(baseUa + " " + extra).toString();
            if (!StringsKt.isBlank(baseUa))
                webSettings.setUserAgentString(baseUa);
        }
        // Darkening is on only when webviewDarkening is set and the theme is not "light". The
        // compat call runs only where the FORCE_DARK feature exists, and on API 29 and above the
        // view-level permission mirrors it.
        boolean darkModeEnabled = config.webviewDarkening && !config.themeMode.equals("light");
        int darkStrategy = darkModeEnabled ? WebSettingsCompat.FORCE_DARK_AUTO : WebSettingsCompat.FORCE_DARK_OFF;
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webSettings, darkStrategy);
        }
        if (sdkInt >= Build.VERSION_CODES.Q) {
            wv.setForceDarkAllowed(darkStrategy != WebSettingsCompat.FORCE_DARK_OFF);
        }
        // clearCache(true) also removes disk-cached files.
        if (config.clearCacheOnStart) {
            wv.clearCache(true);
        }
        // Cookie acceptance is process-wide through the CookieManager singleton; third-party
        // cookies are accepted for this WebView regardless of config.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(config.persistentCookies);
        cookieManager.setAcceptThirdPartyCookies(wv, true);
        // Both a consuming listener and setLongClickable(false) are used to suppress the
        // long-press behaviour.
        if (!config.longClick) {
            wv.setOnLongClickListener(new LongClickBlocker());
            wv.setLongClickable(false);
        }

        // The WebViewClient and the chrome client each get their own PageEvents instance bound to
        // this activity.
        wv.setWebViewClient(new AppWebViewClient(this, config, new PageEvents(this)));

        chromeClient = new ShellWebChromeClient(this, config, permissionHelper, new PageEvents(this));
        wv.setWebChromeClient(chromeClient);

        downloadHandler = new ActivityContext(this, config, permissionHelper);
        // The download listener and the blob JavaScript interface are installed only when
        // downloads are enabled.
        if (config.downloadsEnabled) {
            wv.setDownloadListener(new DownloadStartListener(downloadHandler, wv));
            wv.addJavascriptInterface(new BlobBridge(downloadHandler), "_quamenixDownloadBridge");
        }

        if (config.downloadsEnabled) {
            // The flag check prevents a second registration. API 33 and above uses
            // RECEIVER_NOT_EXPORTED; older versions attach a broadcast permission named after the
            // package, so only senders holding that permission reach the receiver.
            if (!downloadNotifier.registered) {
                IntentFilter downloadFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
                DownloadCompleteReceiver dlReceiver = downloadNotifier.receiver;
                if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(dlReceiver, downloadFilter, Context.RECEIVER_NOT_EXPORTED);
                } else if (sdkInt >= Build.VERSION_CODES.O) {
                    registerReceiver(dlReceiver, downloadFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
                } else {
                    registerReceiver(dlReceiver, downloadFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
                }
                // The flag is set right after registration so that onDestroy unregisters, and
                // createChannel then runs once per registration.
                downloadNotifier.registered = true;
                downloadNotifier.createChannel();
            }
        }

        // The same bridge object is exposed to page script under three global names, and only when
        // the JS bridge is enabled.
        if (config.jsBridgeEnabled) {
            WebAppBridge webBridge = new WebAppBridge(this, config);
            wv.addJavascriptInterface(webBridge, "AppBridge");
            wv.addJavascriptInterface(webBridge, "Quamenix");
            wv.addJavascriptInterface(webBridge, "Website2APK");
        }

        MaterialToolbar toolbar = shell.toolbar;
        if (!config.toolbarEnabled) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            String toolbarTitle = config.staticToolbarTitle;
            if (toolbarTitle != null && !StringsKt.isBlank(toolbarTitle)) {
                toolbar.setTitle(toolbarTitle);
            }
            // Each findItem result is null-checked, so a menu resource without one of these items
            // is tolerated.
            toolbar.inflateMenu(R.menu.main_toolbar_menu);
            MenuItem shareItem = toolbar.getMenu().findItem(R.id.nav_share);
            if (shareItem != null) shareItem.setVisible(config.showShare);
            MenuItem clearItem = toolbar.getMenu().findItem(R.id.action_clear_cache);
            if (clearItem != null) clearItem.setVisible(config.showRefresh);
            MenuItem openBrowserItem = toolbar.getMenu().findItem(R.id.action_open_browser);
            if (openBrowserItem != null) openBrowserItem.setVisible(config.showMenu);
            MenuItem printItem = toolbar.getMenu().findItem(R.id.action_print);
            // Print needs both the drawer and the menu flags. The clear-cache item follows
            // showRefresh, and the open-browser item follows showMenu.
            if (printItem != null) printItem.setVisible(config.navDrawerEnabled && config.showMenu);
            MenuItem dialogItem = toolbar.getMenu().findItem(R.id.action_settings);
            // The settings item is shown only when showAlertDialog would have content of its own:
            // a non-blank aboutText or a non-blank websiteUrl.
            if (dialogItem != null) {
                boolean hasDialogContent = !StringsKt.isBlank(config.aboutText);
                if (!hasDialogContent) {
                    String dialogMsg = config.websiteUrl;
                    hasDialogContent = dialogMsg != null && !StringsKt.isBlank(dialogMsg);
                }
                dialogItem.setVisible(hasDialogContent);
            }
            toolbar.setOnMenuItemClickListener(new FunctionAdapter(new ActivityCallbacks(this, 3)));
            if (config.showBack) {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
                toolbar.setNavigationContentDescription(R.string.menu_back);
                toolbar.setNavigationOnClickListener(new CallbackWrapper(4, new TaskSupplier(4, this)));
            }
            // Tinting runs after the navigation icon and menu are set, so the back arrow and every
            // inflated item icon get the on-primary colour.
            int toolbarTint = getColor(R.color.on_primary);
            Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) navIcon.setTint(toolbarTint);
            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) overflowIcon.setTint(toolbarTint);
            int menuSize = toolbar.getMenu().size();
            for (int i = 0; i < menuSize; i++) {
                Drawable menuIcon = toolbar.getMenu().getItem(i).getIcon();
                if (menuIcon != null) menuIcon.setTint(toolbarTint);
            }
        }

        SwipeRefreshLayout refreshLayout = shell.swipeRefresh;
        // Disabling the layout blocks the refresh gesture. The scroll bridge, child-scroll
        // callback and touch listener are installed only when pull-to-refresh is on, because the
        // layout uses the child-scroll callback to decide whether the page can still scroll up
        // before it starts a refresh.
        refreshLayout.setEnabled(config.pullToRefresh);
        refreshLayout.setColorSchemeColors(getColor(R.color.primary));
        refreshLayout.setProgressBackgroundColorSchemeColor(getColor(R.color.surface));
        refreshLayout.setOnRefreshListener(new FunctionAdapter(new TaskSupplier(5, this)));
        if (config.pullToRefresh) {
            wv.addJavascriptInterface(new ScrollStateBridge(shell), "QuamenixPtr");
            refreshLayout.setOnChildScrollUpCallback(new WindowInsetsListener(shell));
            wv.setOnTouchListener(new ScrollTouchListener(1, shell));
        }

        shell.retryButton.setOnClickListener(new CallbackWrapper(6, new TaskSupplier(1, this)));
        View openBrowserBtn = shell.backButton;
        openBrowserBtn.setOnClickListener(new CallbackWrapper(7, new TaskSupplier(2, this)));
        // The backButton view is shown only when showMenu is set.
        openBrowserBtn.setVisibility(config.showMenu ? View.VISIBLE : View.GONE);

        // At most five entries fit in the bottom navigation bar
        List allItems = CollectionsKt.take(config.bottomNavItems, 5);
        BottomNavigationView bottomNav = shell.bottomNav;
        // The bar is shown only when at least two items remain after the cap. Seven items become
        // five entries with ids 9000–9004, and a single item hides the bar. The id-to-item map is
        // cleared first, so a rebuild leaves no stale ids.
        if (config.bottomNavEnabled && allItems.size() >= 2) {
            ColorStateList tintList = getColorStateList(R.color.bottom_nav_item_tint);
            bottomNav.setItemIconTintList(tintList);
            bottomNav.setItemTextColor(tintList);
            bottomNav.getMenu().clear();
            LinkedHashMap navIndexMap = shell.bottomNavItems;
            navIndexMap.clear();
            Iterator navIt = allItems.iterator();
            int navIndex = 0;
            while (navIt.hasNext()) {
                NavItem navItem = (NavItem) navIt.next();
                int navId = navIndex + 9000;
                bottomNav.getMenu().add(0, navId, navIndex, navItem.title).setIcon(MainLayout.iconResourceFor(navItem.icon));
                navIndexMap.put(navId, navItem);
                navIndex++;
            }
            bottomNav.setOnItemSelectedListener(new BottomNavListener(shell, new ActivityCallbacks(this, 0)));
            bottomNav.setVisibility(View.VISIBLE);
            // This flag is set only on the branch that shows the bar.
            shell.bottomNavEnabled = true;
        } else {
            bottomNav.setVisibility(View.GONE);
        }

        ActivityCallbacks drawerLauncher = new ActivityCallbacks(this, 1);
        NavigationView navView = shell.navigationView;
        List drawerItems;
        // The drawer is used only when it is enabled and has items. The header title and subtitle
        // are changed only for non-blank values, and the subtitle view is made visible only then.
        if (config.navDrawerEnabled && !(drawerItems = config.navDrawerItems).isEmpty()) {
            navView.setVisibility(View.VISIBLE);
            View navHeader = navView.getHeaderView(0);
            String headerTitle = config.navDrawerHeaderTitle;
            if (headerTitle != null && !StringsKt.isBlank(headerTitle)) {
                ((TextView) navHeader.findViewById(R.id.nav_header_title)).setText(headerTitle);
            }
            String headerSubtitle = config.navDrawerHeaderSubtitle;
            if (headerSubtitle != null && !StringsKt.isBlank(headerSubtitle)) {
                TextView subtitleView = (TextView) navHeader.findViewById(R.id.nav_header_subtitle);
                subtitleView.setText(headerSubtitle);
                subtitleView.setVisibility(View.VISIBLE);
            }
            Menu navMenu = navView.getMenu();
            navMenu.clear();
            Iterator drawerIt = drawerItems.iterator();
            int idx = 0;
            while (drawerIt.hasNext()) {
                NavItem drawerItem = (NavItem) drawerIt.next();
                // Drawer item ids run from 0 to n-1 with no offset. Each item gets its own
                // listener carrying the NavItem and the shared launcher.
                navMenu.add(0, idx, idx, drawerItem.title)
                        .setIcon(MainLayout.iconResourceFor(drawerItem.icon))
                        .setOnMenuItemClickListener(new MenuActionListener(drawerLauncher, drawerItem, shell));
                idx++;
            }
            // Back closes an open drawer before anything else, also when exitConfirmMode is "off"
            shell.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    updateBackCallback();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    updateBackCallback();
                }
            });
        } else {
            navView.setVisibility(View.GONE);
            // Locking the drawer closed stops it from being swiped open when there is nothing to
            // show.
            shell.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        Object connectivityService = getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager connectivityManager;
        if (connectivityService instanceof ConnectivityManager) {
            connectivityManager = (ConnectivityManager) connectivityService;
        } else {
            connectivityManager = null;
        }
        NetworkWatcher watcher;
        if (connectivityManager != null) {
            // The watcher is registered for networks with internet capability. Any registration
            // exception is swallowed, and networkWatcher stays null, so onDestroy skips
            // unregistering.
            watcher = new NetworkWatcher(new TaskSupplier(0, this), new TaskSupplier(3, this));
            NetworkRequest networkRequest = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
            try {
                connectivityManager.registerNetworkCallback(networkRequest, watcher);
            } catch (Exception ignored) {
                watcher = null;
            }
        } else {
            watcher = null;
        }
        networkWatcher = watcher;

        // Registering with this activity as lifecycle owner removes the callback on destroy.
        // updateBackCallback then sets its first enabled state.
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);
        updateBackCallback();

        String initialUrl;
        if (config.isLocalHtml()) {
            initialUrl = "file:///android_asset/www/".concat(config.entryFile);
        } else {
            initialUrl = config.startUrl;
        }
        startUrl = initialUrl;

        // The first page is chosen in priority order: an intent URL, then restored WebView
        // history, then the persisted last_url, then startUrl. The persisted URL is consulted only
        // on recreation when the saved state fails to restore.
        handleIntent(getIntent());
        if (!handledIntentUrl) {
            if (savedInstanceState != null) {
                Object webState;
                try {
                    webState = shell.webView.restoreState(savedInstanceState);
                } catch (Throwable e) {
                    webState = e;
                }
                // restoreState returns null when nothing could be restored, and a thrown error is
                // treated the same way. A non-null result means history is back and nothing more
                // needs loading.
                if ((webState instanceof Throwable ? null : webState) != null) {
                    return;
                }
                SharedPreferences prefs = getSharedPreferences("webview_app_prefs", Context.MODE_PRIVATE);
                String savedUrl = prefs.getString("last_url", null);
                if (savedUrl == null || StringsKt.isBlank(savedUrl)) {
                    savedUrl = null;
                }
                if (savedUrl != null) {
                    loadUrlIfOnline(savedUrl);
                    return;
                }
            }
            // Page transitions start the WebView fully transparent only on the start-URL path.
            if (config.pageTransitions) {
                shell.webView.setAlpha(0.0F);
            }
            loadUrlIfOnline(startUrl);
        }
    }

    @Override
    public final void onDestroy() {
        ViewGroup group = null;
        // Pending delayed tasks are removed first, so none of them touches views being torn down.
        splash.handler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        NetworkWatcher nc = networkWatcher;
        if (nc != null) {
            Object systemService = getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager cm;
            if (systemService instanceof ConnectivityManager) {
                cm = (ConnectivityManager) systemService;
            } else {
                cm = null;
            }
            if (cm != null) {
                try {
                    cm.unregisterNetworkCallback(nc);
                } catch (Exception ignored) {
                }
            }
        }

        // Unregisters only what onCreate registered, and resets the flag so the notifier reflects
        // the real state.
        if (downloadNotifier.registered) {
            try {
                unregisterReceiver(downloadNotifier.receiver);
            } catch (Throwable ignored2) {
            }
            downloadNotifier.registered = false;
        }
        // The WebView is stopped, its chrome client detached and the view removed from its parent
        // before destroy. Any failure here is swallowed so that super.onDestroy still runs.
        try {
            WebView webView = shell.webView;
            webView.stopLoading();
            webView.setWebChromeClient(null);
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                group = (ViewGroup) parent;
            }
            if (group != null) {
                group.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable e) {
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        shell.webView.onPause();
        // Flushes cookies to persistent storage while the activity is paused.
        CookieManager.getInstance().flush();
    }

    @Override
    public final void onResume() {
        super.onResume();
        shell.webView.onResume();
        // A one-shot reload after returning from another app, done only when UrlUtils.isHttpUrl
        // accepts lastUrl. It loads directly, so no load tasks are armed.
        if (pendingExternalLoad) {
            pendingExternalLoad = false;
            String lastUrlMem = lastUrl;
            if (lastUrlMem != null && UrlUtils.isHttpUrl(lastUrlMem)) {
                shell.webView.loadUrl(lastUrlMem);
                return;
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!stateSaveDisabled) {
            try {
                // Any failure while saving WebView state is swallowed; the rest of the bundle is
                // already saved by super.
                shell.webView.saveState(outState);
                return;
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // resumeTimers and pauseTimers act on all WebViews in the process, not only this one.
        shell.webView.resumeTimers();
    }

    @Override
    public final void onStop() {
        super.onStop();
        shell.webView.pauseTimers();
        String urlToSave = lastUrl;
        // Blank values and about:blank are never persisted. apply writes asynchronously, and
        // onCreate reads the value under the key "last_url".
        if (urlToSave != null && !StringsKt.isBlank(urlToSave) && !urlToSave.equals("about:blank")) {
            SharedPreferences prefs = getSharedPreferences("webview_app_prefs", Context.MODE_PRIVATE);
            prefs.edit().putString("last_url", urlToSave).apply();
        }
    }

    public final void applyNightMode() {
        String modeStr = config.themeMode;
        int mode;
        // "dark" and "light" force a mode, and any other value follows the system. The setting is
        // process-wide for AppCompat.
        if ("dark".equals(modeStr)) {
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        } else if ("light".equals(modeStr)) {
            mode = AppCompatDelegate.MODE_NIGHT_NO;
        } else {
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    /**
     * Null-safe, and it clears the references, so calling it repeatedly or before any load does
     * nothing further.
     */
    public final void cancelLoadTimeouts() {
        if (loadingHintTask != null) mainHandler.removeCallbacks(loadingHintTask);
        if (slowHintTask != null) mainHandler.removeCallbacks(slowHintTask);
        if (timeoutTask != null) mainHandler.removeCallbacks(timeoutTask);
        loadingHintTask = null;
        slowHintTask = null;
        timeoutTask = null;
    }

    public final void requestNotificationPermission() {
        // Runs only when downloads are enabled and the prefs flag is unset. Below API 33 the list
        // is empty, so nothing happens there.
        if (config.downloadsEnabled) {
            SharedPreferences prefs = getSharedPreferences("webview_app_prefs", Context.MODE_PRIVATE);
            boolean alreadyAsked = prefs.getBoolean("asked_notifications", false);
            if (!alreadyAsked) {
                List permissions;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissions = CollectionsKt.listOf("android.permission.POST_NOTIFICATIONS");
                } else {
                    permissions = CollectionsKt.emptyList();
                }
                if (!permissions.isEmpty()) {
                    Iterator perIt = permissions.iterator();
                    // Stop when every permission is already granted
                    do {
                        if (!perIt.hasNext()) {
                            return;
                        }
                    } while (permissionHelper.hasPermission((String) perIt.next()));
                    // The flag is written before the request, so the prompt appears at most once
                    // per install. The loop above returns without writing the flag when every
                    // permission is already granted.
                    prefs.edit().putBoolean("asked_notifications", true).apply();
                    permissionHelper.request(permissions, new DrawerWindowInsets(11));
                }
            }
        }
    }

    public final void handleIntent(Intent intent) {
        if (intent != null) {
            // Checks the "target_url" extra first. A blank value, or one that
            // UrlUtils.isAllowedInApp rejects, is dropped, and handling falls through to the data
            // URI.
            String overrideUrl = intent.getStringExtra("target_url");
            if (overrideUrl != null) {
                if (StringsKt.isBlank(overrideUrl) || !UrlUtils.isAllowedInApp(overrideUrl, config)) {
                    overrideUrl = null;
                }
                if (overrideUrl != null) {
                    handledIntentUrl = true;
                    pendingExternalLoad = false;
                    loadUrlIfOnline(overrideUrl);
                    return;
                }
            }
        }
        if (intent != null) {
            Uri deepLink = intent.getData();
            if (deepLink != null) {
                String deepStr = deepLink.toString();
                boolean isReturnUrl;
                if (!StringsKt.contains(deepStr, "/quamenix-return", true)
                        && !StringsKt.contains(deepStr, "quamenix_return=1", true)
                        && !StringsKt.contains(deepStr, "quamenix_return=true", true)
                        && !config.deepLinksEnabled) {
                    String intentScheme = config.customScheme;
                    if (intentScheme == null || !StringsKt.startsWith(deepStr, intentScheme.concat("://"), true)) {
                        isReturnUrl = UrlUtils.isSameSite(UrlUtils.getHost(deepStr), UrlUtils.getHost(config.startUrl));
                    } else {
                        isReturnUrl = true;
                    }
                } else {
                    isReturnUrl = true;
                }
                String customScheme = config.customScheme;
                if (customScheme != null) {
                    // When a custom scheme is configured, the URL is rewritten only if the
                    // converter returns non-null; otherwise the original string is kept.
                    String convertedUrl = PaymentUrls.convertSchemeUrl(deepStr, customScheme);
                    if (convertedUrl != null) deepStr = convertedUrl;
                }
                if (isReturnUrl && UrlUtils.isAllowedInApp(deepStr, config)) {
                    // Clearing pendingExternalLoad stops onResume, which follows onNewIntent, from
                    // replacing this URL with lastUrl.
                    pendingExternalLoad = false;
                    handledIntentUrl = true;
                    loadUrlIfOnline(deepStr);
                    return;
                }
            }
        }
    }

    /**
     * Loads with no connectivity check. It clears the error state and hides the error view, then
     * arms the load tasks before starting the load.
     */
    public final void loadUrl(String url) {
        currentUrl = url;
        errorType = null;
        shell.errorView.setVisibility(View.GONE);
        scheduleLoadTimeouts();
        shell.webView.loadUrl(url);
    }

    public final void openExternal(String url) {
        // NEW_TASK starts the target in its own task. Any failure to start it, such as no app
        // handling the URL, shows a toast instead of crashing.
        Intent externalIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        externalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Object result;
        try {
            startActivity(externalIntent);
            result = Unit.INSTANCE;
        } catch (Throwable e) {
            result = e;
        }
        if (result instanceof Throwable) {
            Toast.makeText(this, getString(R.string.no_app_to_open), Toast.LENGTH_SHORT).show();
        }
    }

    public final void openExternalWithRedirect(String url) {
        // With payment redirects enabled, the flag makes onResume reload lastUrl once the user
        // returns from the external app.
        if (config.paymentRedirectEnabled) {
            pendingExternalLoad = true;
            openExternal(url);
            return;
        }
        openExternal(url);
    }

    public final void performHapticFeedback() {
        // Does nothing unless config.hapticFeedback is set; otherwise it plays a virtual-key
        // haptic on the WebView.
        if (!config.hapticFeedback) return;
        shell.webView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
