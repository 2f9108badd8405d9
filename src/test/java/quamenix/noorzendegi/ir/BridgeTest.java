/*
 * Robolectric tests of the page bridge. It is absent unless jsBridgeEnabled is set, and each call
 * is checked against the page the WebView last reported. Refused pages get empty answers, and
 * their calls do nothing.
 */
package quamenix.noorzendegi.ir;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;
import app.webview.WebAppBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Config fragment with unquoted keys and single-quoted strings; start wraps it in braces.
     */
    static final String SITE = "startUrl:'https://noorzendegi.ir/',jsBridgeEnabled:true";
    MainActivity activity;
    WebAppBridge bridge;

    void start(String config) throws Exception {
        activity = TestShell.start("{" + config + "}");
        // Null when the config does not enable the bridge.
        bridge = (WebAppBridge) shadowOf(activity.shell.webView).getJavascriptInterface("AppBridge");
    }

    /** The page the WebView reports as visited, which the bridge checks. */
    void visit(String url) {
        WebView webView = activity.shell.webView;
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, url, false);
    }

    @Test
    public void allowedPageDrivesTheApp() throws Exception {
        start(SITE);
        WebView webView = activity.shell.webView;
        // One object serves all three names.
        assertSame(bridge, shadowOf(webView).getJavascriptInterface("Quamenix"));
        assertSame(bridge, shadowOf(webView).getJavascriptInterface("Website2APK"));
        visit("https://noorzendegi.ir/page");

        assertEquals("quamenix.noorzendegi.ir", bridge.getAppPackageName());
        bridge.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        bridge.copyToClipboard("copied");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        bridge.keepScreenOn(true);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bridge.openExternal("https://other.com/x");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://other.com/x", started.getDataString());
        bridge.subscribeBroadcastPush();
        assertTrue(bridge.isBroadcastPushEnabled());
        bridge.unsubscribeBroadcastPush();
        assertFalse(bridge.isBroadcastPushEnabled());
        assertNull(ShadowDialog.getLatestDialog());
        bridge.clickMenuButton();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    boolean allowed(String url) {
        visit(url);
        // A refused page gets an empty package name, so an empty answer means the gate said no.
        return !bridge.getAppPackageName().isEmpty();
    }

    @Test
    public void gateChecksPageSchemeHostAndFeature() throws Exception {
        start("");
        assertNull(bridge);

        start(SITE);
        // The bundled asset page and an https subdomain of the start host pass; plain http and
        // other hosts are refused, and a refused page gets no toast and {} as meta.
        assertTrue(allowed("file:///android_asset/index.html"));
        assertTrue(allowed("https://m.noorzendegi.ir/"));
        assertFalse(allowed("http://noorzendegi.ir/"));
        assertFalse(allowed("https://other.com/"));
        bridge.showToast("refused");
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("{}", bridge.getAppMeta());

        // Listing domains and features narrows the gate. http is allowed once httpsOnly is false,
        // and on the listed domain only the toast feature answers. The start host itself is
        // refused because it is not listed.
        start(SITE + ",httpsOnly:false,jsBridgeDomains:['partner.org'],jsBridgeFeatures:['toast']");
        visit("http://partner.org/");
        bridge.showToast("listed");
        assertEquals("listed", ShadowToast.getTextOfLatestToast());
        assertEquals("", bridge.getAppPackageName());
        visit("https://noorzendegi.ir/");
        bridge.showToast("start site not listed");
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
