/*
 * Robolectric tests of the back-press order. An open drawer closes first, then the WebView goes
 * back in its history, then an exit dialog with the configured text asks before finishing. They
 * also check that with exit confirmation off the last back reaches the system. A fullscreen video
 * fills the overlay, hides the system bars and is closed by back.
 */
package quamenix.noorzendegi.ir;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.WindowInsets.Type.navigationBars;
import static android.view.WindowInsets.Type.statusBars;
import static androidx.core.view.GravityCompat.START;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.webview.AppWebViewClient;
import app.webview.MainLayout;

@RunWith(RobolectricTestRunner.class)
public class BackTest {
    static final String URL = "https://noorzendegi.ir/";
    static final String DRAWER = "\"navDrawerEnabled\":true,\"navDrawerItems\":[{\"title\":\"Home\"}]";
    MainActivity a;
    MainLayout ui;
    WebView web;

    void start(String json) throws Exception {
        a = TestShell.start(json);
        ui = a.shell;
        web = ui.webView;
        // The start URL is one history entry; tests push a second when goBack should be possible.
        shadowOf(web).pushEntryToHistory(URL);
    }

    void back() {
        a.getOnBackPressedDispatcher().onBackPressed();
        // Runs the work the back press posted to the main thread.
        idleMainLooper();
    }

    /** Robolectric draws no frames: after back, run the drawer's closing slide to its end. */
    void backClosesOpenDrawer() {
        ui.drawerLayout.openDrawer(START, false);
        back();
        idleMainLooper(1, TimeUnit.SECONDS);
        ui.drawerLayout.computeScroll();
        idleMainLooper();
        assertFalse(ui.drawerLayout.isDrawerOpen(START));
    }

    void answerExitDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.config.exitText, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        idleMainLooper();
    }

    static class Video implements WebChromeClient.CustomViewCallback {
        /**
         * Set when the shell tells the page to leave fullscreen.
         */
        boolean hidden;
        public void onCustomViewHidden() { hidden = true; }
    }

    Video showVideo(View view) {
        Video callback = new Video();
        a.chromeClient.onShowCustomView(view, callback);
        return callback;
    }

    int visibleBars() {
        // Keeps only the status and navigation bar bits of the requested visible types: 0 means
        // both are hidden, the full mask means both are shown.
        return a.getWindow().getInsetsController().getRequestedVisibleTypes() & (statusBars() | navigationBars());
    }

    @Test
    public void backClosesDrawerThenGoesBackThenAsksBeforeExit() throws Exception {
        start("{" + DRAWER + "}");
        // The first back only closes the drawer and the second calls goBack once. The third and
        // fourth show the exit dialog, where cancel keeps the activity and the positive button
        // finishes it.
        shadowOf(web).pushEntryToHistory(URL + "b");
        backClosesOpenDrawer();
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        back();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        back();
        answerExitDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        back();
        answerExitDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void exitConfirmOffLeavesOnlyTheLastBackToTheSystem() throws Exception {
        start("{\"exitConfirmMode\":\"off\"," + DRAWER + "}");
        AppWebViewClient client = (AppWebViewClient) shadowOf(web).getWebViewClient();
        client.onPageFinished(web, URL);
        // With one history entry and exit confirmation off, the app's back callback is disabled
        // once the page loads; the later steps show that a video, an open drawer and a second page
        // are still handled by the app.
        assertFalse(a.backPressCallback.isEnabled());
        Video video = showVideo(new View(a));
        back();
        assertTrue(video.hidden);
        backClosesOpenDrawer();
        assertFalse(a.isFinishing());
        shadowOf(web).pushEntryToHistory(URL + "b");
        client.onPageFinished(web, URL + "b");
        back();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Reporting the start URL again leaves the back to the system, which finishes without any
        // dialog.
        client.doUpdateVisitedHistory(web, URL, false);
        back();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(a.isFinishing());
    }

    @Test
    public void fullscreenVideoTakesTheScreenOnceAndBackRestoresThePage() throws Exception {
        start(null);
        View view = new View(a);
        Video video = showVideo(view);
        assertEquals(VISIBLE, ui.overlayContainer.getVisibility());
        assertSame(view, ui.overlayContainer.getChildAt(0));
        assertEquals(GONE, ui.paddedContainer.getVisibility());
        assertEquals(0, visibleBars());
        // A second video while one is showing is hidden at once and leaves the first in the
        // overlay.
        assertTrue(showVideo(new View(a)).hidden);
        assertSame(view, ui.overlayContainer.getChildAt(0));
        back();
        assertTrue(video.hidden);
        assertEquals(GONE, ui.overlayContainer.getVisibility());
        assertEquals(VISIBLE, ui.paddedContainer.getVisibility());
        assertEquals(statusBars() | navigationBars(), visibleBars());
        assertFalse(a.isFinishing());

        // With fullscreenVideo false each request is hidden at once and the overlay stays gone.
        start("{\"fullscreenVideo\":false}");
        assertTrue(showVideo(new View(a)).hidden);
        assertEquals(GONE, ui.overlayContainer.getVisibility());
    }
}
