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
import android.widget.ImageView;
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

import java.util.ArrayList;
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
    public static final int $stable = 0;

    public final ActivityContext permissionHelper;
    public final Handler mainHandler;
    public final OnBackPressedCallback backPressCallback;
    public final ActivityResultLauncher<Intent> fileChooserLauncher;
    public SplashScreen splash;
    public String startUrl;
    public MainLayout shell;

    public ActivityContext downloadHandler;

    public boolean pageLoaded;
    public boolean handledIntentUrl;

    public volatile String lastUrl;
    public boolean stateSaveDisabled;

    public ErrorType errorType;

    public boolean pendingExternalLoad;
    public long loadStartTime;

    public AppConfig config;

    public NetworkWatcher networkWatcher;

    public final DownloadNotifier downloadNotifier;

    public MainActivity() {
        this.downloadNotifier = new DownloadNotifier(this);
        this.permissionHelper = new ActivityContext(this);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.startUrl = "";
        this.fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityCallbacks(this, 2));
        this.backPressCallback = new BackPressHandler(this);
    }

    public String currentUrl;

    public ShellWebChromeClient chromeClient;
    public MainActivityTask loadingHintTask;
    public MainActivityTask slowHintTask;
    public MainActivityTask timeoutTask;

    public boolean firstLoadHandled;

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
            if (!isOnline) {
                ErrorType errorType = ErrorType.OFFLINE;
                String offlineMsg = config.offlineText;
                if (StringsKt.isBlank(offlineMsg)) {
                    offlineMsg = getString(R.string.no_connection_hint);
                }
                showStatusScreen(errorType, offlineMsg);
                MainLayout layout = shell;
                String string = getString(R.string.no_connection_hint);
                layout.showSnackbar(string, null, null);
                return;
            }
        }

        MainLayout vv = shell;
        MaterialButton materialButton = vv.retryButton;
        materialButton.setEnabled(false);
        materialButton.setText(R.string.button_retrying);
        String target = currentUrl;
        loadUrl(target == null ? this.startUrl : target);

        MainActivityTask retryTask = new MainActivityTask(this, 2);
        mainHandler.postDelayed(retryTask, 1500L);
    }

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

    public final void showDefaultDialog() {
        String alertMessage = config.aboutText;
        if (StringsKt.isBlank(alertMessage)) {
            alertMessage = getString(R.string.dialog_default_message);
        }
        String string = getString(R.string.share_subject);
        String string2 = getString(android.R.string.ok);
        showAlertDialog(alertMessage, string, string2);
    }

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

    public final void showStatusScreen(ErrorType errType, String msg) {
        cancelLoadTimeouts();
        errorType = errType;

        SplashScreen splash = this.splash;
        splash.cancelPending();
        splash.scheduleHide(true);
        MainLayout shell = this.shell;
        int iconRes = errType == ErrorType.OFFLINE
                ? R.drawable.ic_cloud_off
                : R.drawable.ic_error;
        shell.logoImage.setImageResource(iconRes);
        int titleRes;
        switch (errType.ordinal()) {
            case 0:
                titleRes = R.string.error_offline;
                break;
            case 1:
                titleRes = R.string.error_timeout;
                break;
            case 2:
                titleRes = R.string.error_ssl;
                break;
            case 3:
                titleRes = R.string.error_http;
                break;
            case 4:
                titleRes = R.string.error_connection;
                break;
            case 5:
                titleRes = R.string.error_server;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        shell.titleText.setText(titleRes);
        shell.subtitleText.setText(msg);
        shell.errorView.setVisibility(View.VISIBLE);
        shell.progressBar.setVisibility(View.GONE);
        shell.swipeRefresh.setRefreshing(false);
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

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
                AppConfig offConfig = config;
                // Offline but a page was already shown: let the WebView serve it from cache
                if (offConfig.offlineFallback && pageLoaded) {
                    MainLayout shellObj2 = shell;
                    shellObj2.setOfflineMode(true);
                    MainLayout shellRef2 = shell;
                    shellRef2.webView.loadUrl(url);
                    return;
                }
                ErrorType offErrType = ErrorType.OFFLINE;
                String offlineMessage = offConfig.offlineText;
                if (StringsKt.isBlank(offlineMessage)) {
                    offlineMessage = getString(R.string.no_connection_hint);
                }
                showStatusScreen(offErrType, offlineMessage);
                return;
            }
        }
        loadUrl(url);
    }

    public final void updateBackCallback() {
        boolean canGoBack = true;

        MainLayout shell = this.shell;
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

        OnBackPressedCallback backCb = backPressCallback;
        backCb.setEnabled(canGoBack);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        MainLayout shell = this.shell;
        shell.applySystemBarStyle();
    }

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

        ConfigLoader lock = ConfigLoader.instance;
        AppConfig parsedConfig = ConfigLoader.cachedConfig;
        if (parsedConfig == null) {
            synchronized (lock) {
                parsedConfig = ConfigLoader.cachedConfig;
                if (parsedConfig == null) {
                    parsedConfig = ConfigLoader.loadConfig(this);
                    ConfigLoader.cachedConfig = parsedConfig;
                }
            }
        }

        config = parsedConfig;

        applyNightMode();
        // Edge to edge: transparent status bar, scrimmed navigation bar, bar icons by night mode
        int lightScrim = Color.argb(0xe6, 0xFF, 0xFF, 0xFF);
        int darkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b);
        View root = getWindow().getDecorView();
        Resources res = root.getResources();
        boolean darkBar = (res.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        boolean darkNav = darkBar;

        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(darkNav ? darkScrim : lightScrim);
        WindowInsetsControllerCompat barController = new WindowInsetsControllerCompat(window, root);
        barController.setAppearanceLightStatusBars(!darkBar);
        barController.setAppearanceLightNavigationBars(!darkNav);
        Window window2 = getWindow();
        if (sdkInt >= Build.VERSION_CODES.P) {
            window2.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.onCreate(savedInstanceState);

        if (config.blockScreenshots) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_main);

        AppConfig configRef = config;
        MainLayout shellLocal = new MainLayout(this, configRef);
        shell = shellLocal;

        SplashScreen splashScreen = new SplashScreen(this, configRef, shellLocal);
        splash = splashScreen;

        splashInstaller.attach(new FunctionAdapter(splashScreen));
        boolean splashEnabled = splashScreen.enabled;
        Handler handler = splashScreen.handler;
        if (!splashEnabled) {
            SplashTask task = new SplashTask(splashScreen, 0);
            handler.postDelayed(task, 120L);
        } else {
            SplashTask autoHideTask = new SplashTask(splashScreen, 1);
            long splashDuration = configRef.splashDurationMs;
            long clamped = splashDuration < 300L ? 300L : (splashDuration > 6000L ? 6000L : splashDuration);
            handler.postDelayed(autoHideTask, clamped);
        }

        SplashScreen splashScreen2 = splash;
        MainLayout rootContainer = splashScreen2.shell;
        ImageView splashLogo = rootContainer.brandImage;
        AppConfig splashConfig = splashScreen2.config;
        splashLogo.setVisibility(splashConfig.splashShowLogo ? View.VISIBLE : View.GONE);
        rootContainer.loadingSpinner.setVisibility(splashConfig.splashShowLoading ? View.VISIBLE : View.GONE);
        rootContainer.splashText.setVisibility(splashConfig.splashShowLoading ? View.VISIBLE : View.GONE);
        rootContainer.splashContent.setVisibility(!splashConfig.splashShowLogo && !splashConfig.splashShowLoading ? View.GONE : View.VISIBLE);
        TextView statusText = rootContainer.splashText;
        String spinnerText = splashConfig.loadingText;
        if (StringsKt.isBlank(spinnerText)) {
            spinnerText = splashScreen2.activity.getString(R.string.button_retrying);
        }
        statusText.setText(spinnerText);

        MainLayout barShell = shell;
        MainActivity context = barShell.activity;
        WindowCompat.setDecorFitsSystemWindows(context.getWindow(), false);
        int barColor = context.getColor(R.color.status_bar_background);
        View statusBar = barShell.topInsetView;
        statusBar.setBackgroundColor(barColor);

        WindowInsetsListener insetsListener = new WindowInsetsListener(barShell);
        ViewCompat.setOnApplyWindowInsetsListener(statusBar, insetsListener);
        statusBar.post(new ViewPostAction(14, barShell));

        MainLayout shellRef = shell;
        shellRef.applySystemBarStyle();

        MainLayout wvOwner = shell;
        AppConfig wvCfg = config;
        int webBg = getColor(R.color.web_background);
        WebView wv = wvOwner.webView;
        wv.setBackgroundColor(webBg);
        wv.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        wv.setVerticalScrollBarEnabled(wvCfg.sideScrollbars);
        wv.setHorizontalScrollBarEnabled(wvCfg.sideScrollbars);
        wv.setFocusable(true);
        wv.setFocusableInTouchMode(true);
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(wvCfg.javascriptEnabled);
        webSettings.setDomStorageEnabled(wvCfg.domStorage);
        webSettings.setDatabaseEnabled(wvCfg.databaseStorage);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setSupportZoom(wvCfg.supportZoom);
        webSettings.setBuiltInZoomControls(wvCfg.supportZoom);
        webSettings.setDisplayZoomControls(wvCfg.supportZoom && wvCfg.zoomButtons);
        webSettings.setUseWideViewPort(wvCfg.wideViewport);
        webSettings.setLoadWithOverviewMode(wvCfg.overviewMode);
        webSettings.setSupportMultipleWindows(!wvCfg.blockPopups);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(!wvCfg.blockPopups);
        webSettings.setMediaPlaybackRequiresUserGesture(!wvCfg.mediaPlaybackWithoutGesture);
        webSettings.setAllowFileAccess(wvCfg.allowFileAccess || wvCfg.isLocalHtml());
        webSettings.setAllowContentAccess(wvCfg.allowContentAccess);
        if (wvCfg.isLocalHtml() && wvCfg.allowCrossOriginForLocalFiles) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        webSettings.setMixedContentMode(wvCfg.mixedContent ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        String cacheMode = wvCfg.cacheMode;
        webSettings.setCacheMode(
                cacheMode.equals("highly_cached") ? WebSettings.LOAD_CACHE_ELSE_NETWORK :
                        cacheMode.equals("offline_first") ? WebSettings.LOAD_CACHE_ELSE_NETWORK :
                                cacheMode.equals("no_cache") ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);

        String customUa = wvCfg.customUserAgent;
        if (customUa != null && !StringsKt.isBlank(customUa)) {
            webSettings.setUserAgentString(customUa);
        } else {
            String baseUa = webSettings.getUserAgentString();
            if (baseUa == null) baseUa = "";
            if (wvCfg.desktopMode)
                baseUa = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36";
            else if (wvCfg.hideAndroidUserAgent)
                baseUa = baseUa.replace("; wv", "");
            String extra = wvCfg.userAgentSuffix;
            if (extra != null && !StringsKt.isBlank(extra) && !StringsKt.contains(baseUa, extra, false))
                baseUa = StringsKt.trim(baseUa + " " + extra).toString();
            if (!StringsKt.isBlank(baseUa))
                webSettings.setUserAgentString(baseUa);
        }
        boolean darkModeEnabled = wvCfg.webviewDarkening && !wvCfg.themeMode.equals("light");
        int darkStrategy = darkModeEnabled ? WebSettingsCompat.FORCE_DARK_AUTO : WebSettingsCompat.FORCE_DARK_OFF;
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webSettings, darkStrategy);
        }
        if (sdkInt >= Build.VERSION_CODES.Q) {
            wv.setForceDarkAllowed(darkStrategy != WebSettingsCompat.FORCE_DARK_OFF);
        }
        if (wvCfg.clearCacheOnStart) {
            wv.clearCache(true);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(wvCfg.persistentCookies);
        cookieManager.setAcceptThirdPartyCookies(wv, true);
        if (!wvCfg.longClick) {
            wv.setOnLongClickListener(new LongClickBlocker());
            wv.setLongClickable(false);
        }

        AppConfig wvClientConfig = config;
        PageEvents pageEvents = new PageEvents(this);
        wv.setWebViewClient(new AppWebViewClient(this, wvClientConfig, pageEvents));

        AppConfig chromeConfig = config;
        PageEvents chromePageEvents = new PageEvents(this);
        ActivityContext permMgr = permissionHelper;
        ShellWebChromeClient chromeClient = new ShellWebChromeClient(this, chromeConfig, permMgr, chromePageEvents);
        this.chromeClient = chromeClient;
        wv.setWebChromeClient(chromeClient);

        AppConfig downloadConfig = config;
        ActivityContext downloads = new ActivityContext(this, downloadConfig, permMgr);
        this.downloadHandler = downloads;
        if (downloadConfig.downloadsEnabled) {
            wv.setDownloadListener(new DownloadStartListener(downloads, wv));
            wv.addJavascriptInterface(new BlobBridge(downloads), "_quamenixDownloadBridge");
        }

        AppConfig dlConfig = config;
        if (dlConfig.downloadsEnabled) {
            DownloadNotifier downloadReceiver = downloadNotifier;
            if (!downloadReceiver.registered) {
                IntentFilter downloadFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
                Context downloadCtx = downloadReceiver.activity;
                DownloadCompleteReceiver dlReceiver = downloadReceiver.receiver;
                if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                    downloadCtx.registerReceiver(dlReceiver, downloadFilter, Context.RECEIVER_NOT_EXPORTED);
                } else if (sdkInt >= Build.VERSION_CODES.O) {
                    downloadCtx.registerReceiver(dlReceiver, downloadFilter, downloadCtx.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
                } else {
                    downloadCtx.registerReceiver(dlReceiver, downloadFilter, downloadCtx.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
                }
                downloadReceiver.registered = true;
                downloadReceiver.createChannel();
            }
        }

        AppConfig bridgeConfig = config;
        if (bridgeConfig.jsBridgeEnabled) {
            WebAppBridge webBridge = new WebAppBridge(this, bridgeConfig);
            wv.addJavascriptInterface(webBridge, "AppBridge");
            wv.addJavascriptInterface(webBridge, "Quamenix");
            wv.addJavascriptInterface(webBridge, "Website2APK");
        }

        MainLayout toolbarShell = shell;
        ActivityCallbacks menuClickHandler = new ActivityCallbacks(this, 3);
        TaskSupplier navigationHandler = new TaskSupplier(4, this);
        AppConfig toolbarConfig = toolbarShell.config;
        MaterialToolbar toolbar = toolbarShell.toolbar;
        if (!toolbarConfig.toolbarEnabled) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            String toolbarTitle = toolbarConfig.staticToolbarTitle;
            if (toolbarTitle != null && !StringsKt.isBlank(toolbarTitle)) {
                toolbar.setTitle(toolbarTitle);
            }
            toolbar.inflateMenu(R.menu.main_toolbar_menu);
            MenuItem shareItem = toolbar.getMenu().findItem(R.id.nav_share);
            if (shareItem != null) shareItem.setVisible(toolbarConfig.showShare);
            MenuItem clearItem = toolbar.getMenu().findItem(R.id.action_clear_cache);
            if (clearItem != null) clearItem.setVisible(toolbarConfig.showRefresh);
            MenuItem openBrowserItem = toolbar.getMenu().findItem(R.id.action_open_browser);
            if (openBrowserItem != null) openBrowserItem.setVisible(toolbarConfig.showMenu);
            MenuItem printItem = toolbar.getMenu().findItem(R.id.action_print);
            if (printItem != null) printItem.setVisible(toolbarConfig.navDrawerEnabled && toolbarConfig.showMenu);
            MenuItem dialogItem = toolbar.getMenu().findItem(R.id.action_settings);
            if (dialogItem != null) {
                boolean hasDialogContent = !StringsKt.isBlank(toolbarConfig.aboutText);
                if (!hasDialogContent) {
                    String dialogMsg = toolbarConfig.websiteUrl;
                    boolean hasDialogMsg = dialogMsg != null && !StringsKt.isBlank(dialogMsg);
                    hasDialogContent = hasDialogMsg;
                }
                dialogItem.setVisible(hasDialogContent);
            }
            toolbar.setOnMenuItemClickListener(new FunctionAdapter(menuClickHandler));
            if (toolbarConfig.showBack) {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
                toolbar.setNavigationContentDescription(R.string.menu_back);
                toolbar.setNavigationOnClickListener(new CallbackWrapper(4, navigationHandler));
            }
            int toolbarTint = toolbarShell.activity.getColor(R.color.on_primary);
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

        MainLayout pullToRefreshShell = shell;
        TaskSupplier refreshHandler = new TaskSupplier(5, this);
        AppConfig refreshConfig = pullToRefreshShell.config;
        SwipeRefreshLayout refreshLayout = pullToRefreshShell.swipeRefresh;
        refreshLayout.setEnabled(refreshConfig.pullToRefresh);
        Context refreshContext = pullToRefreshShell.activity;
        refreshLayout.setColorSchemeColors(refreshContext.getColor(R.color.primary));
        refreshLayout.setProgressBackgroundColorSchemeColor(refreshContext.getColor(R.color.surface));
        refreshLayout.setOnRefreshListener(new FunctionAdapter(refreshHandler));
        if (refreshConfig.pullToRefresh) {
            ScrollStateBridge scrollState = new ScrollStateBridge(pullToRefreshShell);
            WebView refreshWebView = pullToRefreshShell.webView;
            refreshWebView.addJavascriptInterface(scrollState, "QuamenixPtr");
            refreshLayout.setOnChildScrollUpCallback(new WindowInsetsListener(pullToRefreshShell));
            refreshWebView.setOnTouchListener(new ScrollTouchListener(1, pullToRefreshShell));
        }

        MainLayout navShell = shell;
        TaskSupplier retryLauncher = new TaskSupplier(1, this);
        TaskSupplier openBrowserLauncher = new TaskSupplier(2, this);
        CallbackWrapper retryClickHandler = new CallbackWrapper(6, retryLauncher);
        navShell.retryButton.setOnClickListener(retryClickHandler);
        CallbackWrapper openBrowserClickHandler = new CallbackWrapper(7, openBrowserLauncher);
        View openBrowserBtn = navShell.backButton;
        openBrowserBtn.setOnClickListener(openBrowserClickHandler);
        openBrowserBtn.setVisibility(navShell.config.showMenu ? View.VISIBLE : View.GONE);

        MainLayout bottomNavShell = shell;
        ActivityCallbacks bottomNavHandler = new ActivityCallbacks(this, 0);
        AppConfig bottomNavConfig = bottomNavShell.config;
        List navItemList = bottomNavConfig.bottomNavItems;
        // At most five entries fit in the bottom navigation bar
        List allItems;
        if (5 < navItemList.size()) {
            ArrayList firstItems = new ArrayList<>(5);
            Iterator itemIt = navItemList.iterator();
            int taken = 0;
            while (itemIt.hasNext()) {
                firstItems.add(itemIt.next());
                if (++taken == 5) {
                    break;
                }
            }
            int takenSize = firstItems.size();
            if (takenSize != 0) {
                if (takenSize != 1) {
                    allItems = firstItems;
                } else {
                    allItems = CollectionsKt.listOf(firstItems.get(0));
                }
            } else {
                allItems = CollectionsKt.emptyList();
            }
        } else {
            allItems = CollectionsKt.toList(navItemList);
        }
        boolean hasBottomNav = bottomNavConfig.bottomNavEnabled;
        BottomNavigationView bottomNav = bottomNavShell.bottomNav;
        if (hasBottomNav && allItems.size() >= 2) {
            ColorStateList tintList = bottomNavShell.activity.getColorStateList(R.color.bottom_nav_item_tint);
            bottomNav.setItemIconTintList(tintList);
            bottomNav.setItemTextColor(tintList);
            bottomNav.getMenu().clear();
            LinkedHashMap navIndexMap = bottomNavShell.bottomNavItems;
            navIndexMap.clear();
            Iterator navIt = allItems.iterator();
            int navIndex = 0;
            while (navIt.hasNext()) {
                Object navObj = navIt.next();
                int nextIndex = navIndex + 1;
                if (navIndex < 0) {
                    throw new ArithmeticException("Index overflow has happened.");
                }
                NavItem navItem = (NavItem) navObj;
                int navId = navIndex + 9000;
                bottomNav.getMenu().add(0, navId, navIndex, navItem.title).setIcon(MainLayout.iconResourceFor(navItem.icon));
                navIndexMap.put(navId, navItem);
                navIndex = nextIndex;
            }
            bottomNav.setOnItemSelectedListener(new BottomNavListener(bottomNavShell, bottomNavHandler));
            bottomNav.setVisibility(View.VISIBLE);
            bottomNavShell.bottomNavEnabled = true;
        } else {
            bottomNav.setVisibility(View.GONE);
        }

        MainLayout drawerShell = shell;
        ActivityCallbacks drawerLauncher = new ActivityCallbacks(this, 1);
        AppConfig drawerConfig = drawerShell.config;
        boolean hasDrawer = drawerConfig.navDrawerEnabled;
        NavigationView navView = drawerShell.navigationView;
        List drawerItems;
        if (hasDrawer && !(drawerItems = drawerConfig.navDrawerItems).isEmpty()) {
            navView.setVisibility(View.VISIBLE);
            View navHeader = navView.getHeaderView(0);
            String headerTitle = drawerConfig.navDrawerHeaderTitle;
            if (headerTitle != null && !StringsKt.isBlank(headerTitle)) {
                ((TextView) navHeader.findViewById(R.id.nav_header_title)).setText(headerTitle);
            }
            String headerSubtitle = drawerConfig.navDrawerHeaderSubtitle;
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
                Object drawerObj = drawerIt.next();
                int nextIdx = idx + 1;
                if (idx < 0) {
                    throw new ArithmeticException("Index overflow has happened.");
                }
                NavItem drawerItem = (NavItem) drawerObj;
                navMenu.add(0, idx, idx, drawerItem.title)
                        .setIcon(MainLayout.iconResourceFor(drawerItem.icon))
                        .setOnMenuItemClickListener(new MenuActionListener(drawerLauncher, drawerItem, drawerShell));
                idx = nextIdx;
            }
            // Back closes an open drawer before anything else, also when exitConfirmMode is "off"
            drawerShell.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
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
            drawerShell.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        TaskSupplier networkCallback = new TaskSupplier(0, this);
        TaskSupplier networkRestore = new TaskSupplier(3, this);
        Object connectivityService = getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager connectivityManager;
        if (connectivityService instanceof ConnectivityManager) {
            connectivityManager = (ConnectivityManager) connectivityService;
        } else {
            connectivityManager = null;
        }
        NetworkWatcher watcher;
        if (connectivityManager != null) {
            watcher = new NetworkWatcher(networkCallback, networkRestore);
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

        getOnBackPressedDispatcher().addCallback(this, backPressCallback);
        updateBackCallback();

        AppConfig urlConfig = config;
        String initialUrl;
        if (urlConfig.isLocalHtml()) {
            initialUrl = "file:///android_asset/www/".concat(urlConfig.entryFile);
        } else {
            initialUrl = urlConfig.startUrl;
        }
        startUrl = initialUrl;

        handleIntent(getIntent());
        if (!handledIntentUrl) {
            if (savedInstanceState != null) {
                Object webState;
                try {
                    MainLayout webStateShell = shell;
                    webState = webStateShell.webView.restoreState(savedInstanceState);
                } catch (Throwable e) {
                    webState = e;
                }
                if ((webState instanceof Throwable ? null : webState) != null) {
                    return;
                }
                SharedPreferences prefs = getSharedPreferences("webview_app_prefs", Context.MODE_PRIVATE);
                String lastUrl = prefs.getString("last_url", null);
                if (lastUrl == null || StringsKt.isBlank(lastUrl)) {
                    lastUrl = null;
                }
                if (lastUrl != null) {
                    loadUrlIfOnline(lastUrl);
                    return;
                }
            }
            AppConfig keepHiddenConfig = config;
            if (keepHiddenConfig.pageTransitions) {
                MainLayout keepHiddenShell = shell;
                keepHiddenShell.webView.setAlpha(0.0F);
            }
            loadUrlIfOnline(startUrl);
        }
    }

    @Override
    public final void onDestroy() {
        SplashScreen splashScreen = splash;
        ViewGroup group = null;
        splashScreen.handler.removeCallbacksAndMessages(null);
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

        DownloadNotifier downloadReceiver = downloadNotifier;
        if (downloadReceiver.registered) {
            try {
                downloadReceiver.activity.unregisterReceiver(downloadReceiver.receiver);
            } catch (Throwable ignored2) {
            }
            downloadReceiver.registered = false;
        }
        try {
            MainLayout destroyShell = shell;
            WebView webView = destroyShell.webView;
            webView.stopLoading();
            webView.setWebChromeClient(null);
            MainLayout parentShell = shell;
            View webViewAsView = parentShell.webView;
            ViewParent parent = webViewAsView.getParent();
            if (parent instanceof ViewGroup) {
                group = (ViewGroup) parent;
            }
            if (group != null) {
                group.removeView(webViewAsView);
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
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        MainLayout shell = this.shell;
        shell.webView.onPause();
        CookieManager.getInstance().flush();
    }

    @Override
    public final void onResume() {
        super.onResume();
        MainLayout shell = this.shell;
        shell.webView.onResume();
        if (pendingExternalLoad) {
            pendingExternalLoad = false;
            String lastUrlMem = lastUrl;
            if (lastUrlMem != null && UrlUtils.isHttpUrl(lastUrlMem)) {
                MainLayout externalShell = this.shell;
                externalShell.webView.loadUrl(lastUrlMem);
                return;
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!stateSaveDisabled) {
            try {
                MainLayout saveShell = shell;
                saveShell.webView.saveState(outState);
                return;
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        MainLayout webViewLayout = shell;
        webViewLayout.webView.resumeTimers();
    }

    @Override
    public final void onStop() {
        super.onStop();
        MainLayout stopShell = shell;
        stopShell.webView.pauseTimers();
        String urlToSave = lastUrl;
        if (urlToSave != null && !StringsKt.isBlank(urlToSave) && !urlToSave.equals("about:blank")) {
            SharedPreferences prefs = getSharedPreferences("webview_app_prefs", Context.MODE_PRIVATE);
            prefs.edit().putString("last_url", urlToSave).apply();
        }
    }

    public final void applyNightMode() {
        String modeStr = config.themeMode;
        int mode;
        if ("dark".equals(modeStr)) {
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        } else if ("light".equals(modeStr)) {
            mode = AppCompatDelegate.MODE_NIGHT_NO;
        } else {
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    public final void cancelLoadTimeouts() {
        MainActivityTask currentLoadingHint = loadingHintTask;
        if (currentLoadingHint != null) mainHandler.removeCallbacks(currentLoadingHint);
        MainActivityTask currentSlowHint = slowHintTask;
        if (currentSlowHint != null) mainHandler.removeCallbacks(currentSlowHint);
        MainActivityTask currentTimeout = timeoutTask;
        if (currentTimeout != null) mainHandler.removeCallbacks(currentTimeout);
        loadingHintTask = null;
        slowHintTask = null;
        timeoutTask = null;
    }

    public final void requestNotificationPermission() {
        if (config.downloadsEnabled) {
            SharedPreferences prefs = getSharedPreferences("webview_app_prefs", Context.MODE_PRIVATE);
            boolean alreadyAsked = prefs.getBoolean("asked_notifications", false);
            if (!alreadyAsked) {
                ActivityContext permHelper = permissionHelper;
                List permissions;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissions = CollectionsKt.listOf("android.permission.POST_NOTIFICATIONS");
                } else {
                    permissions = CollectionsKt.emptyList();
                }
                if (!permissions.isEmpty() && !permissions.isEmpty()) {
                    Iterator perIt = permissions.iterator();
                    // Stop when every permission is already granted
                    do {
                        if (!perIt.hasNext()) {
                            return;
                        }
                    } while (permHelper.hasPermission((String) perIt.next()));
                    SharedPreferences askedPrefs = getSharedPreferences("webview_app_prefs", Context.MODE_PRIVATE);
                    askedPrefs.edit().putBoolean("asked_notifications", true).apply();
                    permHelper.request(permissions, new DrawerWindowInsets(11));
                }
            }
        }
    }

    public final void handleIntent(Intent intent) {
        if (intent != null) {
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
                AppConfig cfg = config;
                boolean isReturnUrl;
                if (!StringsKt.contains(deepStr, "/quamenix-return", true)
                        && !StringsKt.contains(deepStr, "quamenix_return=1", true)
                        && !StringsKt.contains(deepStr, "quamenix_return=true", true)
                        && !cfg.deepLinksEnabled) {
                    String intentScheme = cfg.customScheme;
                    if (intentScheme == null || !StringsKt.startsWith(deepStr, intentScheme.concat("://"), true)) {
                        isReturnUrl = UrlUtils.isSameSite(UrlUtils.getHost(deepStr), UrlUtils.getHost(cfg.startUrl));
                    } else {
                        isReturnUrl = true;
                    }
                } else {
                    isReturnUrl = true;
                }
                String customScheme = config.customScheme;
                if (customScheme != null) {
                    String convertedUrl = PaymentUrls.convertSchemeUrl(deepStr, customScheme);
                    if (convertedUrl != null) deepStr = convertedUrl;
                }
                if (isReturnUrl && UrlUtils.isAllowedInApp(deepStr, config)) {
                    pendingExternalLoad = false;
                    handledIntentUrl = true;
                    loadUrlIfOnline(deepStr);
                    return;
                }
            }
        }
    }

    public final void loadUrl(String url) {
        currentUrl = url;
        errorType = null;
        MainLayout statusShell = shell;
        statusShell.errorView.setVisibility(View.GONE);
        scheduleLoadTimeouts();
        MainLayout loadShell = shell;
        loadShell.webView.loadUrl(url);
    }

    public final void openExternal(String url) {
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
            String toastMsg = getString(R.string.no_app_to_open);
            Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
        }
    }

    public final void openExternalWithRedirect(String url) {
        if (config.paymentRedirectEnabled) {
            pendingExternalLoad = true;
            openExternal(url);
            return;
        }
        openExternal(url);
    }

    public final void performHapticFeedback() {
        if (!config.hapticFeedback) return;
        MainLayout hapticShell = shell;
        hapticShell.webView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
