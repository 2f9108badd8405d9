/*
 * Splash controller for the main activity. prepare resolves a theme attribute and installs a
 * hierarchy listener on the decor view to catch the system splash view. attach stores the dismiss
 * state and installs a PreDrawRemover on the content view, which holds back drawing until that
 * state stops reporting canDismiss.
 */
package app.splash;

import launch.SplashBase;


import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import quamenix.noorzendegi.ir.MainActivity;


public final class SplashScreenController extends SplashBase {
    public PreDrawRemover preDrawListener;
    public final SplashScreenHierarchyListener hierarchyListener;

    public SplashScreenController(MainActivity mainActivity) {
        super(mainActivity);
        this.hierarchyListener = new SplashScreenHierarchyListener(this, mainActivity);
    }

    @Override
    public final void attach(Dismissable splashState) {
        // The state must be set before the listener is added, because onPreDraw reads owner.state.
        this.state = splashState;
        View view = this.activity.findViewById(android.R.id.content);
        ViewTreeObserver vto = view.getViewTreeObserver();
        // Removes the listener from an earlier attach so only one stays registered; isAlive is
        // checked because a dead observer throws IllegalStateException on removal.
        if (this.preDrawListener != null && vto.isAlive()) {
            vto.removeOnPreDrawListener(this.preDrawListener);
        }
        this.preDrawListener = new PreDrawRemover(this, view, 1);
        vto.addOnPreDrawListener(this.preDrawListener);
    }

    @Override
    public final void prepare() {
        this.resolveAttribute(this.activity.getTheme(), new TypedValue());
        ((ViewGroup) this.activity.getWindow().getDecorView()).setOnHierarchyChangeListener(this.hierarchyListener);
    }
}
