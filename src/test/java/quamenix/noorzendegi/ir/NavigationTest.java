/*
 * Robolectric tests of the activity's navigation chrome: toolbar menu and title, bottom tabs with
 * badges, the drawer, pull-to-refresh and hiding on keyboard insets. start() wraps a config
 * fragment in JSON with the site as startUrl and launches it through TestShell, replacing the
 * current activity and WebView fields. click() runs a menu action and then drains the main looper,
 * because some actions finish in posted work. Results are read from shadows: loaded URLs, started
 * Intents, reload, back and forward counts, badges and visibility.
 */
package quamenix.noorzendegi.ir;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.webview.ScrollStateBridge;
import app.webview.WebAppBridge;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    static final String SITE = "https://noorzendegi.ir/";
    static final String OUT = "https://other.example/";
    /**
     * Left as an unclosed JSON array so each test can append more items and the closing bracket;
     * the third item is marked external.
     */
    static final String ITEMS = "[{title:'Home',url:'" + SITE + "',icon:'home'},{title:'Cart',url:'" + SITE
            + "cart',icon:'cart'},{title:'Out',url:'" + OUT + "',external:true}";

    MainActivity a;
    WebView web;

    @Test
    public void toolbarMenuItemsDoTheirActions() throws Exception {
        // With showMenu set, share, open-in-browser and about are all visible.
        start("toolbarEnabled:true,staticToolbarTitle:'Noor',showMenu:true,aboutText:'About us'");
        var bar = a.shell.toolbar;
        var menu = bar.getMenu();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Noor", bar.getTitle().toString());
        for (int id : new int[] {R.id.nav_share, R.id.action_open_browser, R.id.action_settings}) {
            assertTrue(menu.findItem(id).isVisible());
        }
        // Both loads the page and reports it, so the shadow and the activity agree on the current
        // URL.
        web.loadUrl(SITE + "p");
        visit(SITE + "p");
        // Retry reloads the WebView once.
        click(menu, R.id.action_retry);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        click(menu, R.id.nav_share);
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SITE + "p", share.getStringExtra(Intent.EXTRA_TEXT));
        click(menu, R.id.action_open_browser);
        assertEquals(SITE + "p", opened());
        // Copy puts the current URL on the clipboard and confirms it with a snackbar.
        click(menu, R.id.action_copy);
        assertEquals(SITE + "p", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(a.getString(R.string.msg_url_copied), text(a.findViewById(com.google.android.material.R.id.snackbar_text)));
        click(menu, R.id.action_settings);
        assertEquals("About us", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        // Home goes back to the start URL.
        click(menu, R.id.nav_home);
        assertEquals(SITE, loaded());
    }

    @Test
    public void toolbarFollowsConfigAndPage() throws Exception {
        start("toolbarEnabled:true,liveToolbarTitle:true,showShare:false");
        var bar = a.shell.toolbar;
        var menu = bar.getMenu();
        // Under this config none of these four items are shown; forward has no history yet.
        for (int id : new int[] {R.id.nav_share, R.id.action_open_browser, R.id.action_settings, R.id.nav_forward}) {
            assertFalse(menu.findItem(id).isVisible());
        }
        // liveToolbarTitle makes the toolbar follow the page title.
        a.chromeClient.onReceivedTitle(web, "Page");
        assertEquals("Page", bar.getTitle().toString());
        web.loadUrl(SITE + "p");
        visit(SITE + "p");
        // Off the start page, the navigation icon is the home drawable.
        assertEquals(R.drawable.round_home_24, shadowOf(bar.getNavigationIcon()).getCreatedFromResId());
        // The toolbar's navigation button is private and reached by reflection.
        View navigation = ReflectionHelpers.getField(bar, "mNavButtonView");
        // With no back history the button loads the start URL.
        navigation.performClick();
        assertEquals(SITE, loaded());
        shadowOf(web).pushEntryToHistory(SITE + "a");
        shadowOf(web).pushEntryToHistory(SITE + "b");
        // With history present the same button goes back instead of loading home.
        navigation.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Reporting the earlier entry leaves a forward entry, so the forward item appears and uses
        // goForward.
        visit(SITE + "a");
        assertTrue(menu.findItem(R.id.nav_forward).isVisible());
        click(menu, R.id.nav_forward);
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
    }

    @Test
    public void bottomTabsOpenTheirPagesFollowTheUrlAndShowBadges() throws Exception {
        // Six items are given, but the menu holds only five.
        start("jsBridgeEnabled:true,bottomNavEnabled:true,bottomNavItems:" + ITEMS + ",{title:'D'},{title:'E'},{title:'F'}]");
        var tabs = a.shell.bottomNav;
        var menu = tabs.getMenu();
        int cart = menu.getItem(1).getItemId();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(5, menu.size());
        // The 'cart' icon name maps to the basket drawable.
        assertEquals(R.drawable.t_basket, shadowOf(menu.getItem(1).getIcon()).getCreatedFromResId());
        tabs.setSelectedItemId(cart);
        assertEquals(SITE + "cart", loaded());
        tabs.setSelectedItemId(menu.getItem(2).getItemId());
        // The external tab opens in another app.
        assertEquals(OUT, opened());
        // A page under the cart path selects the cart tab.
        visit(SITE + "cart/42");
        assertEquals(cart, tabs.getSelectedItemId());
        var bridge = (WebAppBridge) shadowOf(web).getJavascriptInterface("AppBridge");
        // Badges are addressed by tab position; a count of zero removes the badge.
        bridge.setTabBadge(1, 3);
        assertEquals(3, tabs.getBadge(cart).getNumber());
        bridge.setTabBadge(1, 0);
        assertNull(tabs.getBadge(cart));
        // An 800-pixel keyboard hides the tabs, and a zero-height one shows them again.
        keyboard(800);
        assertEquals(View.GONE, tabs.getVisibility());
        keyboard(0);
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void drawerItemsOpenTheirPagesAndCloseIt() throws Exception {
        start("navDrawerEnabled:true,navDrawerHeaderTitle:'Noor',navDrawerHeaderSubtitle:'Life',navDrawerItems:" + ITEMS + "]");
        var nav = a.shell.navigationView;
        var drawer = a.shell.drawerLayout;
        // A drawer with items is unlocked and shows the configured header texts.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        assertEquals("Noor", text(nav.getHeaderView(0).findViewById(R.id.nav_header_title)));
        assertEquals("Life", text(nav.getHeaderView(0).findViewById(R.id.nav_header_subtitle)));
        drawer.openDrawer(Gravity.START, false);
        // Item id 1 is the Cart entry, as the loaded URL below shows.
        nav.getMenu().performIdentifierAction(1, 0);
        // Lets the close animation's timers run; computeScroll then moves the drawer, since no
        // frames are drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the slide's frame (Robolectric draws none)
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(SITE + "cart", loaded());
        // The external entry opens in another app.
        nav.getMenu().performIdentifierAction(2, 0);
        assertEquals(OUT, opened());
    }

    @Test
    public void pullToRefreshReloadsOnlyAtTheTopOfThePage() throws Exception {
        start("pullToRefresh:true");
        var refresh = a.shell.swipeRefresh;
        ((ScrollStateBridge) shadowOf(web).getJavascriptInterface("QuamenixPtr")).setCanScrollUp(true);
        // The page reported it can scroll up, so a pull must not start refreshing.
        assertTrue(refresh.canChildScrollUp());
        // a touch asks the page again (to the WebView itself: Robolectric's has no size to hit)
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // Answers the script the touch ran: "false" means the page is at the top, so refreshing is
        // possible again.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertFalse(refresh.canChildScrollUp());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // A refresh reloads once and gives virtual-key haptic feedback.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(web).lastHapticFeedbackPerformed());
    }

    @Test
    public void disabledOrEmptyNavigationIsHidden() throws Exception {
        // With pull-to-refresh off, the layout is disabled and its JavaScript interface is never
        // added; without the enabled flags the configured items are not shown.
        start("pullToRefresh:false,bottomNavItems:" + ITEMS + "],navDrawerItems:" + ITEMS + "]");
        assertFalse(a.shell.swipeRefresh.isEnabled());
        assertNull(shadowOf(web).getJavascriptInterface("QuamenixPtr"));
        assertHidden();
        // Enabled, but with one tab and no drawer items, both stay hidden.
        start("bottomNavEnabled:true,bottomNavItems:[{title:'Home',url:'" + SITE + "'}],navDrawerEnabled:true");
        assertHidden();
    }

    private void assertHidden() {
        assertEquals(View.GONE, a.shell.toolbar.getVisibility());
        assertEquals(View.GONE, a.shell.bottomNav.getVisibility());
        assertEquals(View.GONE, a.shell.navigationView.getVisibility());
        // A hidden drawer is also locked closed, so it cannot be swiped open.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, a.shell.drawerLayout.getDrawerLockMode(Gravity.START));
    }

    private void start(String config) throws Exception {
        // Each call builds a new activity, so tests may call it more than once.
        a = TestShell.start("{startUrl:'" + SITE + "'," + config + "}");
        web = a.shell.webView;
    }

    private void visit(String url) {
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, url, false);
    }

    /** The window's insets with a keyboard of the given height (the app reads the root's). */
    private void keyboard(int height) {
        // Builds insets whose only content is an IME inset of the given height at the bottom.
        WindowInsets insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, height)).build().toWindowInsets();
        // The value is stored on the view root by reflection because that is where the app reads
        // insets; dispatching to topInsetView then triggers its listener.
        ReflectionHelpers.setField(web.getViewRootImpl(), "mLastWindowInsets", insets);
        a.shell.topInsetView.dispatchApplyWindowInsets(insets);
    }

    private void click(Menu menu, int id) {
        menu.performIdentifierAction(id, 0);
        // Menu actions may post their effects, so the looper is drained before the test checks
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }

    private String opened() {
        // Consumes the next started Intent and returns its data URL.
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
