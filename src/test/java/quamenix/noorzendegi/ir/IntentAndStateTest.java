/*
 * Robolectric tests that start MainActivity through TestShell with a JSON config and an optional
 * Intent, then check the URL the shadow WebView last loaded or the Intent the shadow activity last
 * started. The activity learns the current page only through its WebViewClient, so visit() feeds
 * history updates to that client instead of loading pages. The tests cover the start Intent and
 * later Intents, restoring after recreation, reloading on resume after an external payment, and
 * the share text. They also cover the about dialog opened from the menu and from the JavaScript
 * bridge.
 */
package quamenix.noorzendegi.ir;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.webview.WebAppBridge;

@RunWith(RobolectricTestRunner.class)
public class IntentAndStateTest {
    private static final String SITE = "https://noorzendegi.ir/";

    /**
     * Sets the shell online before building, so every activity here starts with connectivity;
     * setup() then drives create, start and resume, which is when the first page is chosen and
     * loaded.
     */
    private static ActivityController<MainActivity> started(String json, Intent intent) throws Exception {
        TestShell.online(true);
        return TestShell.controller(json, intent).setup();
    }

    /**
     * The tests' view of where the activity navigated: the last URL the shadow recorded from
     * loadUrl, not the page reported through visit().
     */
    private static String loaded(MainActivity a) {
        return shadowOf(a.shell.webView).getLastLoadedUrl();
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** The WebView reports a visited page. */
    private static void visit(MainActivity a, String url) {
        // Calls the activity's own installed client as the engine would, so the URL it records as
        // current changes without any load being recorded.
        WebView wv = a.shell.webView;
        shadowOf(wv).getWebViewClient().doUpdateVisitedHistory(wv, url, false);
    }

    /**
     * Looks up a dialog child by id and reads its text; the id must name a TextView in the shown
     * dialog.
     */
    private static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void startIntentLoadsTargetUrlOrAnAcceptedLinkElseTheStartUrl() throws Exception {
        // A target_url extra on the site is loaded as given, with no config at all.
        assertEquals(SITE + "news", loaded(started(null, new Intent().putExtra("target_url", SITE + "news")).get()));
        // A whitespace-only target_url counts as absent, and the foreign VIEW link alongside it is
        // not accepted, so the start URL loads.
        Intent blankTarget = view("https://other.example/x").putExtra("target_url", " ");
        assertEquals(SITE, loaded(started(null, blankTarget).get()));
        // A target_url off the site is rejected and the start URL is used.
        assertEquals(SITE, loaded(started(null, new Intent().putExtra("target_url", "https://other.example/x")).get()));
        // Left without its closing brace so each use below can append more fields.
        String deepLinks = "{startUrl:'" + SITE + "',deepLinksEnabled:true";
        // Enabling deep links alone is not enough: a foreign host still falls back to the start
        // URL.
        assertEquals(SITE, loaded(started(deepLinks + "}", view("https://other.example/x")).get()));
        String partner = deepLinks + ",allowlistDomains:['other.example']}";
        // Once the host is in allowlistDomains, the same VIEW link is loaded as given.
        assertEquals("https://other.example/x", loaded(started(partner, view("https://other.example/x")).get()));
    }

    @Test
    public void newIntentLoadsReturnLinksCustomSchemeAndOwnSiteOnly() throws Exception {
        ActivityController<MainActivity> c = started("{startUrl:'" + SITE + "',customScheme:'noorapp'}", null);
        MainActivity a = c.get();
        // A VIEW Intent arriving while running is loaded when it points at the site's own return
        // path.
        c.newIntent(view(SITE + "quamenix-return?id=7"));
        assertEquals(SITE + "quamenix-return?id=7", loaded(a));
        // A foreign payment page carrying a return marker and a custom-scheme link to a foreign
        // host are both ignored, so the assertion below still sees the earlier URL.
        c.newIntent(view("https://pay.example/done?quamenix_return=true"));
        c.newIntent(view("noorapp://other.example/x"));
        assertEquals(SITE + "quamenix-return?id=7", loaded(a));
        c.newIntent(view("noorapp://noorzendegi.ir/cart"));
        assertEquals(SITE + "cart", loaded(a));
        // A subdomain of the site is accepted; each of the following three Intents (foreign host,
        // a VIEW with no data, an empty target_url) is ignored, so the subdomain page stays last
        // loaded.
        c.newIntent(view("https://m.noorzendegi.ir/blog"));
        c.newIntent(view("https://other.example/?quamenix_return=0"));
        c.newIntent(new Intent(Intent.ACTION_VIEW));
        c.newIntent(new Intent().putExtra("target_url", ""));
        assertEquals("https://m.noorzendegi.ir/blog", loaded(a));
    }

    @Test
    public void recreationRestoresWebViewStateElseLoadsTheUrlSavedOnStop() throws Exception {
        ActivityController<MainActivity> c = started(null, null);
        // A history entry gives the WebView state worth saving, and recreate() must restore the
        // page from it.
        shadowOf(c.get().shell.webView).pushEntryToHistory(SITE + "a");
        c.recreate();
        assertEquals(SITE + "a", loaded(c.get()));

        c = started(null, null);
        // No history entry exists this time, only a reported visit, so recreation has to fall back
        // to the URL saved when the activity stopped.
        visit(c.get(), SITE + "b");
        c.recreate();
        assertEquals(SITE + "b", loaded(c.get()));
    }

    @Test
    public void lastUrlReloadsOnResumeAfterAnExternalPayment() throws Exception {
        // The bridge is only installed when jsBridgeEnabled is set, hence the config.
        ActivityController<MainActivity> c = started("{jsBridgeEnabled:true,startUrl:'" + SITE + "'}", null);
        MainActivity a = c.get();
        // Marks the cart as the current page without loading it, so the reload below can only come
        // from the remembered URL.
        visit(a, SITE + "cart");
        WebAppBridge bridge = (WebAppBridge) shadowOf(a.shell.webView).getJavascriptInterface("AppBridge");
        // The payment opens in another app; the WebView itself does not navigate, so the start URL
        // is still the last loaded one.
        bridge.openPayment("https://www.zarinpal.com/pg/StartPay/1");
        assertEquals("https://www.zarinpal.com/pg/StartPay/1", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(SITE, loaded(a));
        // A full round trip through the background; the resume is what reloads the cart page.
        c.pause().stop().restart().start().resume();
        assertEquals(SITE + "cart", loaded(a));
    }

    /**
     * Triggers the share menu item and unwraps the chooser: the sent Intent sits in its
     * EXTRA_INTENT, and the shared text is in that Intent's EXTRA_TEXT.
     */
    private static String shared(MainActivity a) {
        a.shell.toolbar.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareSendsShareTextElseLastUrlElseStartUrl() throws Exception {
        // Precedence is shareText, then the last visited URL, then the start URL; here shareText
        // wins.
        assertEquals("Read Noor", shared(started("{toolbarEnabled:true,shareText:'Read Noor'}", null).get()));
        MainActivity a = started("{toolbarEnabled:true,startUrl:'" + SITE + "'}", null).get();
        // Nothing has been visited yet, so the start URL is shared.
        assertEquals(SITE, shared(a));
        visit(a, SITE + "post");
        assertEquals(SITE + "post", shared(a));
    }

    @Test
    public void aboutDialogShowsAboutTextAndOpensTheWebsite() throws Exception {
        MainActivity a = started("{toolbarEnabled:true,aboutText:'Noor app',websiteUrl:'" + SITE + "about'}", null).get();
        // The settings item opens the about dialog.
        a.shell.toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Noor app", text(d, android.R.id.message));
        // With no title in the config, the dialog title is the share_subject string.
        assertEquals(a.getString(R.string.share_subject), text(d, androidx.appcompat.R.id.alertTitle));
        // AlertDialog buttons deliver clicks through a Handler message, so the main looper has to
        // run before the website Intent exists.
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SITE + "about", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutDialogUsesGivenTitleAndOkElseDefaultsAndNoWebsiteButton() throws Exception {
        MainActivity a = started("{jsBridgeEnabled:true,startUrl:'" + SITE + "'}", null).get();
        // Records the current page before the bridge is used.
        visit(a, SITE);
        WebAppBridge bridge = (WebAppBridge) shadowOf(a.shell.webView).getJavascriptInterface("AppBridge");
        // Message, title and button label passed in are shown unchanged.
        bridge.showAboutDialog("Hi", "Title", "Close");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hi", text(d, android.R.id.message));
        assertEquals("Title", text(d, androidx.appcompat.R.id.alertTitle));
        assertEquals("Close", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // With no websiteUrl configured, the neutral button exists but is hidden.
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        // Blank or whitespace arguments count as missing: the message, title and button fall back
        // to the default message, share_subject and the platform OK string.
        bridge.showAboutDialog(" ", "", "");
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.dialog_default_message), text(d, android.R.id.message));
        assertEquals(a.getString(R.string.share_subject), text(d, androidx.appcompat.R.id.alertTitle));
        assertEquals(a.getString(android.R.string.ok), d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
