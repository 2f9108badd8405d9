/*
 * Pre-draw listener that holds back drawing of a view while the splash owner's state reports
 * canDismiss. Once the state stops reporting it, the listener unregisters itself and lets that
 * frame draw. Both modes run the same check.
 */
package app.splash;

import launch.SplashBase;

import android.view.View;
import android.view.ViewTreeObserver;

public final class PreDrawRemover
        implements ViewTreeObserver.OnPreDrawListener {
    public final int mode;
    public final SplashBase owner;
    public final View view;

    public PreDrawRemover(SplashBase splashBase, View view, int mode) {
        this.mode = mode;
        this.owner = splashBase;
        this.view = view;
    }

    @Override
    public final boolean onPreDraw() {
        switch (this.mode) {
            case 0: {
                boolean done;
                // Returning false cancels the current frame, and the listener stays registered, so
                // the check repeats before the next frame.
                if (this.owner.state.canDismiss()) {
                    done = false;
                } else {
                    // Removing itself before returning true means it is never consulted again.
                    this.view.getViewTreeObserver().removeOnPreDrawListener(this);
                    done = true;
                }
                return done;
            }
            default: {
                boolean done;
                if (this.owner.state.canDismiss()) {
                    done = false;
                } else {
                    this.view.getViewTreeObserver().removeOnPreDrawListener(this);
                    done = true;
                }
                return done;
            }
        }
    }
}
