package app.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import quamenix.noorzendegi.ir.MainActivity;

/**
 * The loading overlay shown until the first page load. When configured, it is
 * skipped once a page has finished loading in an earlier session.
 */
public final class SplashScreen {

    public final MainActivity activity;
    public final AppConfig config;
    public final MainLayout shell;
    /**
     * This is the splash's own main-thread handler, so cancelPending clears only splash steps and
     * nothing else on the main looper.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final boolean enabled;
    public boolean started;
    public boolean visible;
    public boolean hidePending;
    public boolean dismissed;
    public long shownAt;

    public SplashScreen(MainActivity a, AppConfig cfg, MainLayout s) {
        activity = a;
        config = cfg;
        shell = s;
        boolean on = cfg.splashEnabled;
        // Read once at construction. A first load during this session does not change enabled; the
        // stored flag only affects the next launch.
        if (on && cfg.skipForReturningUsers) {
            var prefs = a.getSharedPreferences("webview_app_prefs", Context.MODE_PRIVATE);
            on = !prefs.getBoolean("first_page_loaded", false);
        }
        enabled = on;
    }

    /** Shows the overlay on the first call, unless it is dismissed, disabled or already hidden. */
    public void show() {
        // Only the first call can show the overlay. Because started stays true, later calls,
        // including posted SplashTask steps, do nothing.
        if (!started) {
            started = true;
            if (!dismissed && enabled && !visible && !hidePending) {
                visible = true;
                shownAt = System.currentTimeMillis();
                shell.floatingContainer.setAlpha(1f);
                shell.floatingContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Hides the overlay; unless immediately is set, it stays up for the configured minimum duration. */
    public void scheduleHide(boolean immediately) {
        if (!visible) {
            // Hiding before the overlay is visible records hidePending, which stops a first show()
            // from displaying it afterwards.
            hidePending = true;
            return;
        }
        long elapsed = System.currentTimeMillis() - shownAt;
        // For example, a 1500 ms minimum with 400 ms elapsed waits 1100 ms. Past the minimum, the
        // delay is clamped to 0.
        long delay = immediately
                ? 0
                : Math.max(config.splashDurationMs - elapsed, 0);
        // Repeated calls post repeated hide steps. After the first one runs, the visible check in
        // SplashTask turns the rest into no-ops.
        handler.postDelayed(new SplashTask(this, 2), delay);
    }

    /** Drops the steps that are posted but have not run yet. */
    public void cancelPending() {
        // Removes every callback and message on this handler, including a hide step that is
        // already scheduled.
        handler.removeCallbacksAndMessages(null);
    }
}
