/*
 * Runnable for posted splash steps. Kinds 0 and 1 call show, which acts only on its first call.
 * Kind 2 starts a 180 ms fade-out of a visible overlay, and the fade's end action, kind 3, hides
 * the container.
 */
package app.webview;

import android.view.View;

/**
 * Posted steps of the splash overlay: kinds 0 and 1 show it, kind 2 fades it
 * out, any other kind finishes hiding it.
 */
public final class SplashTask implements Runnable {
    public final SplashScreen splash;
    public final int kind;

    public SplashTask(SplashScreen splash, int kind) {
        this.splash = splash;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                splash.show();
                break;
            case 1:
                splash.show();
                break;
            case 2:
                if (splash.visible) {
                    splash.visible = false;
                    // visible is cleared and hidePending set before the animation starts, so
                    // repeated kind 2 runs and later show calls do nothing.
                    splash.hidePending = true;
                    splash.shell.floatingContainer.animate()
                            .alpha(0f).setDuration(180)
                            .withEndAction(new SplashTask(splash, 3)).start();
                    break;
                }
                break;
            default:
                splash.shell.floatingContainer.setVisibility(View.GONE);
                // Alpha is reset to 1 after hiding, so the container is opaque if it is made
                // visible again.
                splash.shell.floatingContainer.setAlpha(1f);
                break;
        }
    }
}
