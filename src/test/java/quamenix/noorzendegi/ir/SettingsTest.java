/*
 * Tests that app_config.json values reach the window, the WebView's settings, cookies, the
 * navigation drawer and the first load. Most tests start an activity through TestShell with config
 * written in org.json's lenient syntax, with unquoted keys and single-quoted strings, and then
 * read the settings back. The user-agent test overrides Robolectric's default user agent, and the
 * @After method clears that override so it does not leak into other tests. BrokenConfigAsset
 * replaces the config file with an incomplete document to test the fallback to defaults.
 */
package quamenix.noorzendegi.ir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowLooper;

import app.push.BroadcastPushState;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** The APK's assets, but app_config.json holds broken JSON. */
    @Implements(AssetManager.class)
    public static class BrokenConfigAsset extends ShadowArscAssetManager14 {
        /**
         * The AssetManager being shadowed; every file other than the config is still read through
         * it.
         */
        @RealObject AssetManager real;

        @Implementation
        protected InputStream open(String name) throws IOException {
            // Only the exact name app_config.json is replaced, with a JSON text that stops after
            // its first key, so parsing fails; any other name opens the real asset.
            return name.equals("app_config.json") ? new ByteArrayInputStream("{\"startUrl\": ".getBytes())
                    : real.open(name, AssetManager.ACCESS_STREAMING);
        }
    }

    @After
    public void resetDefaultUserAgent() {
        // Null removes the user-agent override.
        RoboWebSettings.setDefaultUserAgentOverride(null);
    }

    /**
     * Starts an activity online with the given config and returns its WebView's settings.
     */
    private static WebSettings settings(String json) throws Exception {
        return TestShell.start(json).shell.webView.getSettings();
    }

    @Test
    public void startAppliesTheConfigToWindowAndWebView() throws Exception {
        // One config changes many options at once. The asserts check each mapping, and they also
        // check that DOM storage, the database, wide viewport, overview mode and content access
        // are on and file access is off, although the config names none of these.
        MainActivity a = TestShell.start("{themeMode:'dark',blockScreenshots:true,javascriptEnabled:false,"
                + "supportZoom:true,zoomButtons:true,blockPopups:false,mediaPlaybackWithoutGesture:true,"
                + "mixedContent:true,sideScrollbars:true,longClick:false,persistentCookies:false,"
                + "clearCacheOnStart:true,startUrl:'https://noorzendegi.ir/shop',"
                + "navDrawerEnabled:true,navDrawerItems:[{title:'Blog',url:'https://noorzendegi.ir/blog'}]}");
        WebView wv = a.shell.webView;
        WebSettings s = wv.getSettings();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(Color.TRANSPARENT, a.getWindow().getStatusBarColor());
        assertFalse(s.getJavaScriptEnabled());
        assertTrue(s.getDomStorageEnabled() && s.getDatabaseEnabled() && s.getUseWideViewPort());
        assertTrue(s.getLoadWithOverviewMode() && s.getAllowContentAccess() && !s.getAllowFileAccess());
        assertTrue(s.supportZoom() && s.getBuiltInZoomControls() && s.getDisplayZoomControls());
        assertTrue(s.supportMultipleWindows() && s.getJavaScriptCanOpenWindowsAutomatically());
        assertFalse(s.getMediaPlaybackRequiresUserGesture());
        assertEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, s.getMixedContentMode());
        assertTrue(wv.isVerticalScrollBarEnabled() && shadowOf(wv).wasClearCacheCalled());
        // Both must be false: persistentCookies is off, and so is longClick.
        assertFalse(wv.isLongClickable() || CookieManager.getInstance().acceptCookie());
        assertEquals("Blog", a.shell.navigationView.getMenu().getItem(0).getTitle().toString());
        assertEquals("https://noorzendegi.ir/shop", shadowOf(wv).getLastLoadedUrl());
        // The WebView starts fully transparent and turns fully opaque after onPageFinished and a
        // looper drain.
        assertEquals(0f, wv.getAlpha(), 0f);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "https://noorzendegi.ir/shop");
        ShadowLooper.idleMainLooper();
        assertEquals(1f, wv.getAlpha(), 0f);
    }

    @Test
    public void userAgentIsCustomElseDesktopElseWithoutWvThenSuffixOnce() throws Exception {
        // The base agent contains "; wv" so the cases can show that it is removed. The asserts
        // give this order: a custom agent replaces everything, suffix included; desktop mode gives
        // an X11 Linux agent with the suffix; by default "; wv" is removed and the suffix
        // appended; with hideAndroidUserAgent off, a suffix the agent already contains is not
        // added again.
        RoboWebSettings.setDefaultUserAgentOverride("Mozilla/5.0 (Linux; Android 15; wv) Chrome/124 Mobile");
        assertEquals("Mine/1", settings("{customUserAgent:'Mine/1',desktopMode:true,userAgentSuffix:'NZ'}")
                .getUserAgentString());
        String desktop = settings("{desktopMode:true,userAgentSuffix:'NZ'}").getUserAgentString();
        assertTrue(desktop, desktop.contains("(X11; Linux x86_64)") && desktop.endsWith("Safari/537.36 NZ"));
        assertEquals("Mozilla/5.0 (Linux; Android 15) Chrome/124 Mobile NZ/2",
                settings("{userAgentSuffix:'NZ/2'}").getUserAgentString());
        assertEquals("Mozilla/5.0 (Linux; Android 15; wv) Chrome/124 Mobile",
                settings("{hideAndroidUserAgent:false,userAgentSuffix:'Chrome/124'}").getUserAgentString());
    }

    @Test
    public void cacheModeMapsConfigNamesToWebViewModes() throws Exception {
        // Both highly_cached and offline_first map to cache-else-network, and an empty config
        // leaves mixed content in compatibility mode.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, settings("{cacheMode:'highly_cached'}").getCacheMode());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, settings("{cacheMode:'offline_first'}").getCacheMode());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings("{cacheMode:'no_cache'}").getCacheMode());
        assertEquals(WebSettings.LOAD_DEFAULT, settings("{cacheMode:'default'}").getCacheMode());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings("{}").getMixedContentMode());
    }

    @Test
    public void localHtmlStartsOnTheBundledEntryFileEvenOffline() throws Exception {
        // Offline with local_html, the entry file loads from the assets www folder, file access
        // and file-URL access are on, and no offline screen appears.
        TestShell.online(false);
        MainActivity a = TestShell.controller("{sourceType:'local_html',entryFile:'home.html',"
                + "allowCrossOriginForLocalFiles:true}", null).setup().get();
        WebSettings s = a.shell.webView.getSettings();
        assertEquals("file:///android_asset/www/home.html", shadowOf(a.shell.webView).getLastLoadedUrl());
        assertTrue(s.getAllowFileAccess() && s.getAllowFileAccessFromFileURLs());
        assertEquals(View.GONE, a.shell.errorView.getVisibility());
    }

    @Test
    @Config(shadows = BrokenConfigAsset.class)
    public void brokenConfigFileFallsBackToTheDefaultsOfAbsentKeys() throws Exception {
        // When the config file cannot be parsed, the loaded config equals the result of parsing an
        // empty object, and the first load goes to that default start URL.
        TestShell.online(true);
        MainActivity a = TestShell.controller(null, null).setup().get();
        assertEquals(BroadcastPushState.parseConfig(new JSONObject("{}")), a.config);
        assertEquals("https://example.com", shadowOf(a.shell.webView).getLastLoadedUrl());
    }
}
