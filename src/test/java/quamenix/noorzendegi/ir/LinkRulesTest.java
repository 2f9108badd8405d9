/*
 * Robolectric tests of how the activity routes links, each run on a fresh activity built from
 * CONFIG. navigate() hands a fabricated main-frame request to the installed WebViewClient: true
 * means the app took over, either by loading the page itself, opening it in another app or
 * blocking it, and false means the WebView continues on its own. Outcomes are read from the
 * shadow's last loaded URL, the next started Intent, toasts and the error view. The UrlUtils and
 * PaymentUrls static rules are checked directly, and popup windows through the chrome client's
 * onCreateWindow.
 */
package quamenix.noorzendegi.ir;

import static app.webview.UrlUtils.isAllowedInApp;
import static app.webview.UrlUtils.isSameSite;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.view.View;
import android.webkit.*;
import app.push.BroadcastPushState;
import app.webview.AppConfig;
import app.webview.PaymentUrls;
import java.util.Map;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest {
    /**
     * One custom scheme, two allowlisted hosts (one of them a payment host) and one blocked host:
     * enough to reach each routing branch.
     */
    static final String CONFIG = "{startUrl:'https://noorzendegi.ir/',customScheme:'myapp',"
            + "allowlistDomains:['partner.org','pay.zarinpal.com'],blocklistDomains:['bad.com']}";
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView webView;

    @Before
    public void start() throws Exception {
        TestShell.online(true);
        controller = TestShell.controller(CONFIG, null).setup();
        activity = controller.get();
        webView = activity.shell.webView;
    }

    /**
     * The request always looks like a main-frame GET made with a user gesture; only the URL and
     * the redirect flag vary.
     */
    boolean navigate(String url, boolean redirect) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return redirect; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    void assertOpenedOutside(String url) {
        // Consumes the next started Intent, so repeated calls must follow the order in which links
        // were opened.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void mainClientKeepsSiteLinksOpensOthersOutsideAndBlocks() {
        // The custom scheme is rewritten to https and loaded by the app, so the call returns true.
        assertTrue(navigate("myapp://noorzendegi.ir/p", false));
        assertEquals("https://noorzendegi.ir/p", loaded());
        // A deeper subdomain of the site is left for the WebView to load itself.
        assertFalse(navigate("https://www.shop.noorzendegi.ir/a", false));
        // Non-web schemes and foreign hosts are handed to other apps.
        assertTrue(navigate("mailto:a@b.ir", false));
        assertOpenedOutside("mailto:a@b.ir");
        assertTrue(navigate("https://other.com/x", false));
        assertOpenedOutside("https://other.com/x");
        // A blocklisted host is stopped outright: the error view shows and no Intent is started.
        assertTrue(navigate("https://bad.com/x", false));
        assertEquals(View.VISIBLE, activity.shell.errorView.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void intentUrlsStartBrowsableActivityElseFallbackElseToast() {
        // Unparseable launch flags make the intent: URI fail to parse, which shows the no-app
        // toast.
        assertTrue(navigate("intent:#Intent;launchFlags=zz;end", false));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.no_app_for_link), ShadowToast.getTextOfLatestToast());

        // The component and the selector named in the URI are dropped, BROWSABLE is added, and the
        // launch flags given are replaced so only FLAG_ACTIVITY_NEW_TASK remains.
        navigate("intent://scan/#Intent;scheme=zxing;component=evil.app/.Steal;launchFlags=0x10000003;SEL;component=evil.app/.Sel;end", false);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("zxing://scan/", started.getDataString());
        assertNull(started.getComponent());
        assertNull(started.getSelector());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        // From here on the shadow application fails starts that no activity resolves, which forces
        // the fallback paths.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With no app for the scheme, the percent-encoded browser_fallback_url is decoded and
        // loaded in the WebView, since it is on the site.
        navigate("intent://x/#Intent;scheme=zz;S.browser_fallback_url=https%3A%2F%2Fnoorzendegi.ir%2Ff;end", false);
        assertEquals("https://noorzendegi.ir/f", loaded());
        // A market link with no app to take it is still consumed and shows a second toast.
        assertTrue(navigate("market://details?id=x", false));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void paymentHostsOpenOutsideAndReloadOnReturn() {
        // Records the cart as the page to come back to.
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, "https://noorzendegi.ir/cart", false);
        // An allowlisted payment host and a same-site subdomain stay inside the WebView.
        assertFalse(navigate("https://pay.zarinpal.com/x", false));
        assertFalse(navigate("https://sadad.noorzendegi.ir/", false));
        // A payment host that is not allowlisted opens outside the app.
        assertTrue(navigate("https://www.zarinpal.com/pg/1", false));
        assertOpenedOutside("https://www.zarinpal.com/pg/1");
        // Coming back after that external payment reloads the remembered cart page.
        controller.pause().resume();
        assertEquals("https://noorzendegi.ir/cart", loaded());
    }

    @Test
    public void httpIsUpgradedUnlessTheUpgradeRedirectsBackAndRedirectsOfAllowedPagesStay() {
        // Plain http on the site is rewritten to https and loaded by the app.
        assertTrue(navigate("http://noorzendegi.ir/a", false));
        assertEquals("https://noorzendegi.ir/a", loaded());
        // The same http URL arriving as a redirect means the upgrade bounced back, so the WebView
        // is left to load it to avoid a loop.
        assertFalse(navigate("http://noorzendegi.ir/a", true));
        // A fresh page load resets that state, so the next non-redirect http link is upgraded
        // again.
        webView.loadUrl("https://noorzendegi.ir/");
        assertTrue(navigate("http://noorzendegi.ir/a", false));
        assertEquals("https://noorzendegi.ir/a", loaded());

        // While the current page is allowed, redirects stay in the WebView even to foreign hosts.
        assertFalse(navigate("https://other.com/r", true));
        // Once the WebView sits on a foreign page, a redirect to another foreign host is sent
        // outside.
        webView.loadUrl("https://other.com/");
        assertTrue(navigate("https://another.com/r", true));
        assertOpenedOutside("https://another.com/r");
    }

    @Test
    public void sameSiteAllowedInAppAndSchemeConversionRules() throws Exception {
        assertTrue(isSameSite("noorzendegi.ir", "noorzendegi.ir"));
        // Case and surrounding whitespace are ignored, and subdomains of the second host match.
        assertTrue(isSameSite("WWW.A.Noorzendegi.IR", " www.noorzendegi.ir "));
        assertTrue(isSameSite("a.noorzendegi.ir", ".noorzendegi.ir"));
        // Matching respects dot boundaries: a mere suffix does not match, nor does the parent of
        // the second host.
        assertFalse(isSameSite("evilnoorzendegi.ir", "noorzendegi.ir"));
        assertFalse(isSameSite("noorzendegi.ir", "a.noorzendegi.ir"));
        assertFalse(isSameSite(null, "noorzendegi.ir"));
        // A null host or one made only of dots never matches.
        assertFalse(isSameSite("noorzendegi.ir", " ..."));

        AppConfig config = activity.config;
        // http subdomains of the site, allowlisted subdomains and local asset files load in the
        // app; other schemes, an opaque https URI and unknown hosts do not.
        assertTrue(isAllowedInApp("http://m.noorzendegi.ir/x", config));
        assertTrue(isAllowedInApp("https://x.partner.org/", config));
        assertTrue(isAllowedInApp("file:///android_asset/index.html", config));
        assertFalse(isAllowedInApp("ftp://noorzendegi.ir/", config));
        assertFalse(isAllowedInApp("https:other.com", config));
        assertFalse(isAllowedInApp("https://other.com/", config));
        // allowExternalUrls or a "*" allowlist entry lets any host in; an empty config allows no
        // foreign host.
        assertTrue(isAllowedInApp("https://other.com/", parse("{allowExternalUrls:true}")));
        assertTrue(isAllowedInApp("https://other.com/", parse("{allowlistDomains:['*']}")));
        assertFalse(isAllowedInApp("https://other.com/", parse("{}")));

        // The scheme matches regardless of case and is swapped for https; a blank host, a longer
        // scheme sharing the prefix, or another scheme gives null.
        assertEquals("https://a/b", PaymentUrls.convertSchemeUrl("MyApp://a/b", "myapp"));
        assertNull(PaymentUrls.convertSchemeUrl("myapp:// ", "myapp"));
        assertNull(PaymentUrls.convertSchemeUrl("myappx://a", "myapp"));
        assertNull(PaymentUrls.convertSchemeUrl("https://a", "myapp"));
    }

    /**
     * org.json accepts the unquoted keys and single quotes used by these config strings.
     */
    static AppConfig parse(String json) throws Exception {
        return BroadcastPushState.parseConfig(new JSONObject(json));
    }

    WebView popupStartingAt(String url) {
        // onCreateWindow hands the new WebView back through the WebViewTransport in the message's
        // obj.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        message.obj = transport;
        // Returning true means the popup was accepted and a WebView was placed in the transport.
        assertTrue(activity.chromeClient.onCreateWindow(webView, false, true, message));
        WebView popup = transport.getWebView();
        // The popup's first page start is what decides where the URL goes.
        shadowOf(popup).getWebViewClient().onPageStarted(popup, url, null);
        // Runs the work the popup handler posted, after which the popup must already be destroyed.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(popup).wasDestroyCalled());
        return popup;
    }

    @Test
    public void popupOfAllowedUrlLoadsInMainWebView() {
        // An allowed popup URL is moved into the main WebView and nothing opens outside.
        popupStartingAt("https://noorzendegi.ir/pop");
        assertEquals("https://noorzendegi.ir/pop", loaded());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void popupOfOtherUrlOpensOutside() {
        // A foreign popup URL opens outside while the main WebView keeps the start page.
        popupStartingAt("https://other.com/pop");
        assertOpenedOutside("https://other.com/pop");
        assertEquals("https://noorzendegi.ir/", loaded());
    }
}
