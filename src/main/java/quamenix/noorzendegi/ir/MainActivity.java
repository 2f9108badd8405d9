package quamenix.noorzendegi.ir;

import dialogs.AlertDialogBuilder;

import alert.AlertBuilder;

import splashscreen.PermissionResultCallback;
import app.splash.SplashScreenController;

import viewcompat.ViewCompatHelper;
import viewcompat.ViewInsetsApi;

import edge.SystemBarsImpl;

import helpers.ActivityContext;

import results.Failure;
import results.ResultHelper;
import results.UnitValue;
import results.UnknownErrorTypeException;

import tasks.ViewPostAction;

import receivers.ReceiverRegistrar;

import splash.SplashInstaller;

import adapters.FunctionAdapter;

import listeners.CallbackWrapper;
import listeners.ScrollTouchListener;

import collections.EmptyItems;
import collections.ListUtils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.F_2;
import androidx.activity.p_2;
import androidx.activity.q_2;
import androidx.activity.r_2;
import androidx.activity.s_2;
import androidx.activity.t_2;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.B_2;
import androidx.fragment.app.x_2;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import activityresult.ResultLauncher;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;

import functions.Action;
import functions.ResultCallback;

import base.AlertParams;
import base.BaseActivity;
import base.CompatDelegate;
import base.ContextReadyListener;
import base.DownloadCompleteReceiver;
import base.NightModeDelegate;
import base.SavedStateProvider;
import base.SerialTaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.WeakHashMap;

import webfeatures.FeatureCheck;

import text.StringChecks;

import websettings.SettingsAdapter;

import compat.CompatUtils;

import sets.DelegateSet;
import sets.DelegateSetIterator;

import webcompat.FeatureFlag;
import webcompat.WebViewSupport;

import webshell.ActivityAction;
import app.webview.ActivityCallbacks;
import webshell.AppConfig;
import app.webview.AppWebViewClient;
import webshell.ApplyInsetsListener;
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
import webshell.UrlUtils;
import app.webview.WebAppBridge;

public final class MainActivity extends BaseActivity {
    public static final int $stable = 0;

    public final ActivityContext permissionHelper;
    public final Handler mainHandler;
    public final x_2 backPressCallback;
    public final ResultLauncher fileChooserLauncher;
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

    public final DownloadNotifier downloadReceiverHolder;

    public MainActivity() {
        i.b.e("androidx:appcompat", new SavedStateProvider(this));
        h(new ContextReadyListener(this));
        this.downloadReceiverHolder = new DownloadNotifier(this);
        this.permissionHelper = new ActivityContext(this);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.startUrl = "";
        this.fileChooserLauncher = k(new B_2(2), new ActivityCallbacks(this, 2));
        this.backPressCallback = new x_2(1, this);
    }

    public String currentUrl;

    public ShellWebChromeClient chromeClient;
    public MainActivityTask timeoutRunnable;
    public MainActivityTask retryRunnable;
    public MainActivityTask slowLoadRunnable;

    public boolean fromIntent;

    public final void checkNetworkAndLoad() {
        if (!config.usesBundledAssets()) {
            Object systemService = getSystemService("connectivity");
            ConnectivityManager status;
            if (systemService instanceof ConnectivityManager) {
                status = (ConnectivityManager) systemService;
            } else {
                status = null;
            }
            boolean isOnline;
            if (status == null) {
                isOnline = true;
            } else {
                Network network = status.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities capabilities = status.getNetworkCapabilities(network);
                    if (capabilities != null) {
                        isOnline = capabilities.hasCapability(12);
                    } else {
                        isOnline = false;
                    }
                } else {
                    isOnline = false;
                }
            }
            if (!isOnline) {
                ErrorType errorType = ErrorType.OFFLINE;
                String offlineMsg = config.offlineMessage;
                if (StringChecks.isBlank(offlineMsg)) {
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
        long softTimeoutMs = config.loadTimeoutMs;
        if (softTimeoutMs < 1000L) {
            softTimeoutMs = 1000L;
        }

        MainActivityTask firstTimeout = new MainActivityTask(this, 3);
        mainHandler.postDelayed(firstTimeout, softTimeoutMs);
        this.timeoutRunnable = firstTimeout;
        MainActivityTask secondTimeout = new MainActivityTask(this, 4);
        mainHandler.postDelayed(secondTimeout, softTimeoutMs * 2);
        this.retryRunnable = secondTimeout;
        MainActivityTask slowTimeout = new MainActivityTask(this, 5);
        long slowMs = config.slowLoadTimeoutMs;
        mainHandler.postDelayed(slowTimeout, slowMs < 5000L ? 5000L : slowMs);
        this.slowLoadRunnable = slowTimeout;
    }

    public final void shareCurrentUrl() {
        String urlToShare = config.shareText;
        if (StringChecks.isBlank(urlToShare)) {
            urlToShare = lastUrl;
            if (urlToShare == null) {
                urlToShare = config.siteUrl;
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
        String alertMessage = config.dialogMessage;
        if (StringChecks.isBlank(alertMessage)) {
            alertMessage = getString(R.string.dialog_default_message);
        }
        String string = getString(R.string.share_subject);
        String string2 = getString(android.R.string.ok);
        showAlertDialog(alertMessage, string, string2);
    }

    public final void showAlertDialog(String alertMessage, String title, String okText) {
        AlertBuilder builder = new AlertDialogBuilder(this);
        if (StringChecks.isBlank(title)) {
            title = getString(R.string.share_subject);
        }
        AlertParams params = (AlertParams) builder.params;
        params.title = title;
        String actionTarget = null;
        if (StringChecks.isBlank(alertMessage)) {
            alertMessage = config.dialogMessage;
            if (StringChecks.isBlank(alertMessage)) {
                alertMessage = getString(R.string.dialog_default_message);
            }
        }
        params.message = alertMessage;
        if (StringChecks.isBlank(okText)) {
            okText = getString(android.R.string.ok);
        }
        params.positiveText = okText;
        params.positiveListener = null;
        String configuredTarget = config.dialogActionTarget;
        if (configuredTarget != null) {
            if (!StringChecks.isBlank(configuredTarget)) {
                actionTarget = configuredTarget;
            }
            // Optional neutral button, only when the config supplies a target
            if (actionTarget != null) {
                PromptClickListener listener = new PromptClickListener(this, actionTarget, 1);
                params.neutralText = params.context.getText(R.string.action_share);
                params.neutralListener = listener;
            }
        }
        builder.show();
    }

    public final void showStatusScreen(ErrorType errType, String msg) {
        cancelLoadTimeouts();
        errorType = errType;

        SplashScreen splash = this.splash;
        splash.cancelPending();
        splash.hide(true);
        MainLayout shell = this.shell;
        int iconRes = errType == ErrorType.OFFLINE
                ? R.drawable.ic_cloud_off
                : R.drawable.ic_error;
        shell.errorIcon.setImageResource(iconRes);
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
                throw new UnknownErrorTypeException();
        }
        shell.errorTitle.setText(titleRes);
        shell.errorMessage.setText(msg);
        shell.errorView.setVisibility(0);
        shell.loadingView.setVisibility(8);
        shell.swipeRefresh.setRefreshing(false);
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, 0).show();
    }

    public final void loadUrlIfOnline(String url) {
        currentUrl = url;
        if (!config.usesBundledAssets()) {
            Object systemService = getSystemService("connectivity");
            ConnectivityManager cmItem;
            if (systemService instanceof ConnectivityManager) {
                cmItem = (ConnectivityManager) systemService;
            } else {
                cmItem = null;
            }
            boolean isOnline;
            if (cmItem == null) {
                isOnline = true;
            } else {
                Network network = cmItem.getActiveNetwork();
                isOnline = false;
                if (network != null) {
                    NetworkCapabilities capabilities = cmItem.getNetworkCapabilities(network);
                    if (capabilities != null) {
                        isOnline = capabilities.hasCapability(12);
                    }
                }
            }
            if (!isOnline) {
                AppConfig offConfig = config;
                // Offline but a page was already shown: let the WebView serve it from cache
                if (offConfig.offlineCacheEnabled && pageLoaded) {
                    MainLayout shellObj2 = shell;
                    shellObj2.setOfflineMode(true);
                    MainLayout shellRef2 = shell;
                    shellRef2.webView.loadUrl(url);
                    return;
                }
                ErrorType offErrType = ErrorType.OFFLINE;
                String wiMessage = offConfig.offlineMessage;
                if (StringChecks.isBlank(wiMessage)) {
                    wiMessage = getString(R.string.no_connection_hint);
                }
                showStatusScreen(offErrType, wiMessage);
                return;
            }
        }
        loadUrl(url);
    }

    public final void updateBackCallback() {
        boolean canGoBack = true;

        MainLayout shell = this.shell;
        if (shell.fullscreenContainer.getVisibility() != 0) {
            View drawer = shell.drawer.d(8388611);
            boolean drawerIsClosed = drawer != null ? !DrawerLayout.l(drawer) : true;
            if (drawerIsClosed) {
                if (!shell.hasOpenOverlay()) {
                    if (!shell.webView.canGoBack()) {
                        canGoBack = !config.backBehavior.equals("off");
                    }
                }
            }
        }

        x_2 backCb = backPressCallback;
        backCb.a = canGoBack;
        Action handle = backCb.c;
        if (handle != null) {
            handle.run();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        MainLayout shell = this.shell;
        shell.applyInsets();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        int sdkInt = Build.VERSION.SDK_INT;
        SplashInstaller splashInstaller;
        if (sdkInt >= 31) {
            splashInstaller = new SplashScreenController(this);
        } else {
            splashInstaller = new SplashInstaller(this);
        }
        splashInstaller.install();

        ConfigLoader lock = ConfigLoader.INSTANCE;
        AppConfig parsedConfig = ConfigLoader.cached;
        if (parsedConfig == null) {
            synchronized (lock) {
                parsedConfig = ConfigLoader.cached;
                if (parsedConfig == null) {
                    parsedConfig = ConfigLoader.load(this);
                    ConfigLoader.cached = parsedConfig;
                }
            }
        }

        config = parsedConfig;

        applyNightMode();
        int scrim = androidx.activity.o_2.a;
        ResultCallback targetStatusBar = F_2.f;
        androidx.activity.G_2 barStyle = new androidx.activity.G_2(0, 0, targetStatusBar);
        int lightScrim = androidx.activity.o_2.a;
        int darkScrim = androidx.activity.o_2.b;
        androidx.activity.G_2 barStyle2 = new androidx.activity.G_2(lightScrim, darkScrim, targetStatusBar);
        View root = getWindow().getDecorView();
        Resources res = root.getResources();
        boolean darkBar = (Boolean) targetStatusBar.apply(res);
        Resources res2 = root.getResources();
        boolean darkNav = (Boolean) targetStatusBar.apply(res2);

        SystemBarsImpl edgeImpl = sdkInt >= 30 ? new t_2()
                : sdkInt >= 29 ? new s_2()
                : sdkInt >= 28 ? new r_2()
                : sdkInt >= 26 ? new q_2()
                : new p_2();

        Window window = getWindow();
        edgeImpl.setUp(barStyle, barStyle2, window, root, darkBar, darkNav);
        Window window2 = getWindow();
        edgeImpl.applyCutoutMode(window2);
        super.onCreate(savedInstanceState);

        if (config.secureWindow) {
            getWindow().setFlags(8192, 8192);
        }
        setContentView(R.layout.activity_main);

        AppConfig configRef = config;
        MainLayout shellLocal = new MainLayout(this, configRef);
        shell = shellLocal;

        SplashScreen splashScreen = new SplashScreen(this, configRef, shellLocal);
        splash = splashScreen;

        splashInstaller.setKeepCondition(new FunctionAdapter(splashScreen));
        boolean splashEnabled = splashScreen.customSplash;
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
        ImageView splashLogo = rootContainer.splashLogo;
        AppConfig splashConfig = splashScreen2.config;
        splashLogo.setVisibility(splashConfig.splashShowLogo ? 0 : 8);
        rootContainer.splashProgress.setVisibility(splashConfig.splashShowLoading ? 0 : 8);
        rootContainer.splashText.setVisibility(splashConfig.splashShowLoading ? 0 : 8);
        rootContainer.splashContent.setVisibility(!splashConfig.splashShowLogo && !splashConfig.splashShowLoading ? 8 : 0);
        TextView statusText = rootContainer.splashText;
        String spinnerText = splashConfig.splashLoadingText;
        if (StringChecks.isBlank(spinnerText)) {
            spinnerText = splashScreen2.context.getString(R.string.button_retrying);
        }
        statusText.setText(spinnerText);

        MainLayout barShell = shell;
        MainActivity context = barShell.activity;
        CompatUtils.setFitsSystemWindows(context.getWindow(), false);
        int barColor = context.getColor(R.color.status_bar_background);
        View statusBar = barShell.statusBarBackground;
        statusBar.setBackgroundColor(barColor);

        ApplyInsetsListener insetsListener = new ApplyInsetsListener(barShell);
        WeakHashMap viewMap = ViewCompatHelper.viewMap;
        ViewInsetsApi.setOnApplyInsetsListener(statusBar, insetsListener);
        statusBar.post(new ViewPostAction(14, barShell));

        MainLayout shellRef = shell;
        shellRef.applyInsets();

        MainLayout wvOwner = shell;
        AppConfig wvCfg = config;
        int webBg = getColor(R.color.web_background);
        WebView wv = wvOwner.webView;
        wv.setBackgroundColor(webBg);
        wv.setOverScrollMode(1);
        wv.setVerticalScrollBarEnabled(wvCfg.showScrollBars);
        wv.setHorizontalScrollBarEnabled(wvCfg.showScrollBars);
        wv.setFocusable(true);
        wv.setFocusableInTouchMode(true);
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(wvCfg.javaScriptEnabled);
        webSettings.setDomStorageEnabled(wvCfg.domStorageEnabled);
        webSettings.setDatabaseEnabled(wvCfg.databaseEnabled);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setSupportZoom(wvCfg.zoomEnabled);
        webSettings.setBuiltInZoomControls(wvCfg.zoomEnabled);
        webSettings.setDisplayZoomControls(wvCfg.zoomEnabled && wvCfg.showZoomControls);
        webSettings.setUseWideViewPort(wvCfg.useWideViewPort);
        webSettings.setLoadWithOverviewMode(wvCfg.loadWithOverviewMode);
        webSettings.setSupportMultipleWindows(!wvCfg.singleWindow);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(!wvCfg.singleWindow);
        webSettings.setMediaPlaybackRequiresUserGesture(!wvCfg.autoplayMedia);
        webSettings.setAllowFileAccess(wvCfg.allowFileAccess || wvCfg.usesBundledAssets());
        webSettings.setAllowContentAccess(wvCfg.allowContentAccess);
        if (wvCfg.usesBundledAssets() && wvCfg.allowFileUrlAccess) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        webSettings.setMixedContentMode(wvCfg.allowMixedContent ? 0 : 2);
        String cacheMode = wvCfg.cacheMode;
        webSettings.setCacheMode(
                cacheMode.equals("highly_cached") ? 1 :
                        cacheMode.equals("offline_first") ? 1 :
                                cacheMode.equals("no_cache") ? 2 : -1);

        String customUa = wvCfg.userAgent;
        if (customUa != null && !StringChecks.isBlank(customUa)) {
            webSettings.setUserAgentString(customUa);
        } else {
            String baseUa = webSettings.getUserAgentString();
            if (baseUa == null) baseUa = "";
            if (wvCfg.desktopUserAgent)
                baseUa = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36";
            else if (wvCfg.hideWebViewMarker)
                baseUa = StringChecks.replace(baseUa, "; wv", "");
            String extra = wvCfg.userAgentSuffix;
            if (extra != null && !StringChecks.isBlank(extra) && !StringChecks.contains(baseUa, extra, false))
                baseUa = StringChecks.trim(baseUa + " " + extra).toString();
            if (!StringChecks.isBlank(baseUa))
                webSettings.setUserAgentString(baseUa);
        }
        boolean darkModeEnabled = wvCfg.darkWebContent && !wvCfg.themeMode.equals("light");
        int darkStrategy = darkModeEnabled ? 1 : 0;
        if (FeatureCheck.isSupported("ALGORITHMIC_DARKENING")) {
            if (!WebViewSupport.algorithmicDarkening.isWebViewSupported()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            SettingsAdapter.of(webSettings).setAlgorithmicDarkening(darkStrategy != 0);
        }
        if (FeatureCheck.isSupported("FORCE_DARK")) {
            FeatureFlag forceDark = WebViewSupport.forceDark;
            if (forceDark.isFrameworkSupported()) {
                webSettings.setForceDark(darkStrategy);
            } else {
                if (!forceDark.isWebViewSupported()) {
                    throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                }
                SettingsAdapter.of(webSettings).setForceDark(darkStrategy);
            }
        }
        if (sdkInt >= 29) {
            wv.setForceDarkAllowed(darkStrategy != 0);
        }
        if (wvCfg.clearCacheOnStart) {
            wv.clearCache(true);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(wvCfg.acceptCookies);
        cookieManager.setAcceptThirdPartyCookies(wv, true);
        if (!wvCfg.allowLongPress) {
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
        ActivityContext interceptorCtx = new ActivityContext(this, downloadConfig, permMgr);
        this.downloadHandler = interceptorCtx;
        if (downloadConfig.downloadsEnabled) {
            wv.setDownloadListener(new DownloadStartListener(interceptorCtx, wv));
            wv.addJavascriptInterface(new BlobBridge(interceptorCtx), "_quamenixDownloadBridge");
        }

        AppConfig dlConfig = config;
        if (dlConfig.downloadsEnabled) {
            DownloadNotifier downloadReceiver = downloadReceiverHolder;
            if (!downloadReceiver.registered) {
                IntentFilter downloadFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
                Context downloadCtx = downloadReceiver.context;
                DownloadCompleteReceiver dlReceiver = downloadReceiver.receiver;
                if (sdkInt >= 33) {
                    ReceiverRegistrar.register(downloadCtx, dlReceiver, downloadFilter);
                } else if (sdkInt >= 26) {
                    downloadCtx.registerReceiver(dlReceiver, downloadFilter, CompatUtils.receiverPermission(downloadCtx), null);
                } else {
                    downloadCtx.registerReceiver(dlReceiver, downloadFilter, CompatUtils.receiverPermission(downloadCtx), null);
                }
                downloadReceiver.registered = true;
                downloadReceiver.onRegistered();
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
        ActivityAction navigationHandler = new ActivityAction(4, this);
        AppConfig toolbarConfig = toolbarShell.config;
        MaterialToolbar toolbar = toolbarShell.toolbar;
        if (!toolbarConfig.toolbarEnabled) {
            toolbar.setVisibility(8);
        } else {
            toolbar.setVisibility(0);
            String toolbarTitle = toolbarConfig.toolbarTitle;
            if (toolbarTitle != null && !StringChecks.isBlank(toolbarTitle)) {
                toolbar.setTitle(toolbarTitle);
            }
            toolbar.m(R.menu.main_toolbar_menu);
            MenuItem shareItem = toolbar.getMenu().findItem(R.id.action_share);
            if (shareItem != null) shareItem.setVisible(toolbarConfig.showShareAction);
            MenuItem clearItem = toolbar.getMenu().findItem(R.id.action_clear_cache);
            if (clearItem != null) clearItem.setVisible(toolbarConfig.showClearCacheAction);
            MenuItem openBrowserItem = toolbar.getMenu().findItem(R.id.action_open_in_browser);
            if (openBrowserItem != null) openBrowserItem.setVisible(toolbarConfig.showOpenInBrowser);
            MenuItem printItem = toolbar.getMenu().findItem(R.id.action_print);
            if (printItem != null) printItem.setVisible(toolbarConfig.drawerEnabled && toolbarConfig.showMenuAction);
            MenuItem dialogItem = toolbar.getMenu().findItem(R.id.action_show_dialog);
            if (dialogItem != null) {
                boolean hasDialogContent = !StringChecks.isBlank(toolbarConfig.dialogMessage);
                if (!hasDialogContent) {
                    String dialogMsg = toolbarConfig.dialogActionTarget;
                    boolean hasDialogMsg = dialogMsg != null && !StringChecks.isBlank(dialogMsg);
                    hasDialogContent = hasDialogMsg;
                }
                dialogItem.setVisible(hasDialogContent);
            }
            toolbar.setOnMenuItemClickListener(new FunctionAdapter(menuClickHandler));
            if (toolbarConfig.showBackButton) {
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
        ActivityAction refreshHandler = new ActivityAction(5, this);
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
            refreshLayout.setOnChildScrollUpCallback(new ApplyInsetsListener(pullToRefreshShell));
            refreshWebView.setOnTouchListener(new ScrollTouchListener(1, pullToRefreshShell));
        }

        MainLayout navShell = shell;
        ActivityAction retryLauncher = new ActivityAction(1, this);
        ActivityAction openBrowserLauncher = new ActivityAction(2, this);
        CallbackWrapper retryClickHandler = new CallbackWrapper(6, retryLauncher);
        navShell.retryButton.setOnClickListener(retryClickHandler);
        CallbackWrapper openBrowserClickHandler = new CallbackWrapper(7, openBrowserLauncher);
        View openBrowserBtn = navShell.openInBrowserButton;
        openBrowserBtn.setOnClickListener(openBrowserClickHandler);
        openBrowserBtn.setVisibility(navShell.config.showOpenInBrowser ? 0 : 8);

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
                    allItems = SystemBarsImpl.listOf(firstItems.get(0));
                }
            } else {
                allItems = EmptyItems.INSTANCE;
            }
        } else {
            allItems = ListUtils.toList(navItemList);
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
                bottomNav.getMenu().add(0, navId, navIndex, navItem.title).setIcon(MainLayout.iconFor(navItem.icon));
                navIndexMap.put(navId, navItem);
                navIndex = nextIndex;
            }
            bottomNav.setOnItemSelectedListener(new BottomNavListener(bottomNavShell, bottomNavHandler));
            bottomNav.setVisibility(0);
            bottomNavShell.bottomNavShown = true;
        } else {
            bottomNav.setVisibility(8);
        }

        MainLayout drawerShell = shell;
        ActivityCallbacks drawerLauncher = new ActivityCallbacks(this, 1);
        AppConfig drawerConfig = drawerShell.config;
        boolean hasDrawer = drawerConfig.drawerEnabled;
        NavigationView navView = drawerShell.navigationView;
        List drawerItems;
        if (hasDrawer && !(drawerItems = drawerConfig.drawerItems).isEmpty()) {
            navView.setVisibility(0);
            View navHeader = navView.n.g.getChildAt(0);
            String headerTitle = drawerConfig.drawerTitle;
            if (headerTitle != null && !StringChecks.isBlank(headerTitle)) {
                ((TextView) navHeader.findViewById(R.id.nav_header_title)).setText(headerTitle);
            }
            String headerSubtitle = drawerConfig.drawerSubtitle;
            if (headerSubtitle != null && !StringChecks.isBlank(headerSubtitle)) {
                TextView subtitleView = (TextView) navHeader.findViewById(R.id.nav_header_subtitle);
                subtitleView.setText(headerSubtitle);
                subtitleView.setVisibility(0);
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
                        .setIcon(MainLayout.iconFor(drawerItem.icon))
                        .setOnMenuItemClickListener(new MenuActionListener(drawerLauncher, drawerItem, drawerShell));
                idx = nextIdx;
            }
        } else {
            navView.setVisibility(8);
            drawerShell.drawer.setDrawerLockMode(1);
        }

        ActivityAction networkCallback = new ActivityAction(0, this);
        ActivityAction networkRestore = new ActivityAction(3, this);
        Object connSvc = getSystemService("connectivity");
        ConnectivityManager connectivityManager;
        if (connSvc instanceof ConnectivityManager) {
            connectivityManager = (ConnectivityManager) connSvc;
        } else {
            connectivityManager = null;
        }
        NetworkWatcher wrappedCallback;
        if (connectivityManager != null) {
            wrappedCallback = new NetworkWatcher(networkCallback, networkRestore);
            NetworkRequest networkRequest = new NetworkRequest.Builder().addCapability(12).build();
            try {
                connectivityManager.registerNetworkCallback(networkRequest, wrappedCallback);
            } catch (Exception ignored) {
                wrappedCallback = null;
            }
        } else {
            wrappedCallback = null;
        }
        networkWatcher = wrappedCallback;

        i().a(this, backPressCallback);
        updateBackCallback();

        AppConfig urlConfig = config;
        String initialUrl;
        if (urlConfig.usesBundledAssets()) {
            initialUrl = "file:///android_asset/www/".concat(urlConfig.localEntry);
        } else {
            initialUrl = urlConfig.siteUrl;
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
                    webState = new Failure(e);
                }
                if ((webState instanceof Failure ? null : webState) != null) {
                    return;
                }
                SharedPreferences prefs = getSharedPreferences("webview_app_prefs", 0);
                String lastUrl = prefs.getString("last_url", null);
                if (lastUrl == null || StringChecks.isBlank(lastUrl)) {
                    lastUrl = null;
                }
                if (lastUrl != null) {
                    loadUrlIfOnline(lastUrl);
                    return;
                }
            }
            AppConfig keepHiddenConfig = config;
            if (keepHiddenConfig.hideUntilLoaded) {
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
            Object systemService = getSystemService("connectivity");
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

        DownloadNotifier downloadReceiver = downloadReceiverHolder;
        if (downloadReceiver.registered) {
            try {
                downloadReceiver.context.unregisterReceiver(downloadReceiver.receiver);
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
            if (lastUrlMem != null && UrlUtils.isWebUrl(lastUrlMem)) {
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
        if (urlToSave != null && !StringChecks.isBlank(urlToSave) && !urlToSave.equals("about:blank")) {
            SharedPreferences prefs = getSharedPreferences("webview_app_prefs", 0);
            prefs.edit().putString("last_url", urlToSave).apply();
        }
    }

    public final void applyNightMode() {
        String modeStr = config.themeMode;
        int mode;
        if ("dark".equals(modeStr)) {
            mode = 2;
        } else if ("light".equals(modeStr)) {
            mode = 1;
        } else {
            mode = -1;
        }
        SerialTaskExecutor executor = CompatDelegate.serialExecutor;
        if (mode != -1 && mode != 0 && mode != 1 && mode != 2 && mode != 3) {
            Log.d("AppCompatDelegate", "setDefaultNightMode() called with an unknown mode");
            return;
        }
        if (CompatDelegate.defaultNightMode != mode) {
            CompatDelegate.defaultNightMode = mode;
            synchronized (CompatDelegate.lock) {
                DelegateSet activeDelegates = CompatDelegate.activeDelegates;
                DelegateSetIterator iterator = new DelegateSetIterator(activeDelegates);
                while (iterator.hasNext()) {
                    CompatDelegate delegate = (CompatDelegate) ((WeakReference) iterator.next()).get();
                    if (delegate != null) {
                        ((NightModeDelegate) delegate).applyDayNight(true, true);
                    }
                }
            }
            return;
        }
    }

    public final void cancelLoadTimeouts() {
        MainActivityTask currentTimeout = timeoutRunnable;
        if (currentTimeout != null) mainHandler.removeCallbacks(currentTimeout);
        MainActivityTask currentRetry = retryRunnable;
        if (currentRetry != null) mainHandler.removeCallbacks(currentRetry);
        MainActivityTask currentSlow = slowLoadRunnable;
        if (currentSlow != null) mainHandler.removeCallbacks(currentSlow);
        timeoutRunnable = null;
        retryRunnable = null;
        slowLoadRunnable = null;
    }

    public final void requestNotificationPermission() {
        if (config.downloadsEnabled) {
            SharedPreferences prefs = getSharedPreferences("webview_app_prefs", 0);
            boolean alreadyAsked = prefs.getBoolean("asked_notifications", false);
            if (!alreadyAsked) {
                ActivityContext permHelper = permissionHelper;
                List permissions;
                if (Build.VERSION.SDK_INT >= 33) {
                    permissions = SystemBarsImpl.listOf("android.permission.POST_NOTIFICATIONS");
                } else {
                    permissions = EmptyItems.INSTANCE;
                }
                if (!permissions.isEmpty() && !permissions.isEmpty()) {
                    Iterator perIt = permissions.iterator();
                    // Stop when every permission is already granted
                    do {
                        if (!perIt.hasNext()) {
                            return;
                        }
                    } while (permHelper.hasPermission((String) perIt.next()));
                    SharedPreferences askedPrefs = getSharedPreferences("webview_app_prefs", 0);
                    askedPrefs.edit().putBoolean("asked_notifications", true).apply();
                    permHelper.requestPermissions(permissions, new PermissionResultCallback(11));
                }
            }
        }
    }

    public final void handleIntent(Intent intent) {
        if (intent != null) {
            String overrideUrl = intent.getStringExtra("target_url");
            if (overrideUrl != null) {
                if (StringChecks.isBlank(overrideUrl)) {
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
                List returnUrls = PaymentUrls.returnUrls;
                AppConfig cfg = config;
                boolean isReturnUrl;
                if (!StringChecks.contains(deepStr, "/quamenix-return", true)
                        && !StringChecks.contains(deepStr, "quamenix_return=1", true)
                        && !StringChecks.contains(deepStr, "quamenix_return=true", true)
                        && !cfg.acceptAllDeepLinks) {
                    String intentScheme = cfg.urlScheme;
                    if (intentScheme == null || !StringChecks.startsWith(deepStr, intentScheme.concat("://"), true)) {
                        isReturnUrl = UrlUtils.sameHost(UrlUtils.hostOf(deepStr), UrlUtils.hostOf(cfg.siteUrl));
                    } else {
                        isReturnUrl = true;
                    }
                } else {
                    isReturnUrl = true;
                }
                if (isReturnUrl) {
                    pendingExternalLoad = false;
                    handledIntentUrl = true;
                    String customScheme = config.urlScheme;
                    if (customScheme != null) {
                        String convertedUrl = PaymentUrls.toWebUrl(deepStr, customScheme);
                        if (convertedUrl != null) deepStr = convertedUrl;
                    }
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
        statusShell.errorView.setVisibility(8);
        scheduleLoadTimeouts();
        MainLayout loadShell = shell;
        loadShell.webView.loadUrl(url);
    }

    public final void openExternal(String url) {
        Intent externalIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        externalIntent.addFlags(268435456);
        Object result;
        try {
            startActivity(externalIntent);
            result = UnitValue.INSTANCE;
        } catch (Throwable e) {
            result = new Failure(e);
        }
        if (ResultHelper.exceptionOrNull(result) != null) {
            String toastMsg = getString(R.string.no_app_to_open);
            Toast.makeText(this, toastMsg, 0).show();
        }
    }

    public final void openExternalWithRedirect(String url) {
        if (config.reloadOnReturn) {
            List returnUrls = PaymentUrls.returnUrls;
            pendingExternalLoad = true;
            openExternal(url);
            return;
        }
        openExternal(url);
    }

    public final void performHapticFeedback() {
        if (!config.hapticFeedback) return;
        MainLayout hapticShell = shell;
        hapticShell.webView.performHapticFeedback(1);
    }
}
