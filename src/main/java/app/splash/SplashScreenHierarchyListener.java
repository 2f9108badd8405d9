/*
 * Decor view hierarchy listener that waits for a SplashScreenView to be added. It then computes
 * system window insets for the splash view's root against empty insets and an unbounded rectangle.
 * Finally it removes itself from the decor view, so later additions are not seen. Other children
 * are ignored, and removals do nothing.
 */
package app.splash;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.window.SplashScreenView;

import quamenix.noorzendegi.ir.MainActivity;

public final class SplashScreenHierarchyListener
        implements ViewGroup.OnHierarchyChangeListener {
    public final SplashScreenController controller;
    public final MainActivity activity;

    public SplashScreenHierarchyListener(SplashScreenController splashScreenController, MainActivity mainActivity) {
        this.controller = splashScreenController;
        this.activity = mainActivity;
    }

    @Override
    public final void onChildViewAdded(View child, View target) {
        // The first argument is the parent that received the view and the second is the view that
        // was added, so the test is on the second.
        if (target instanceof SplashScreenView) {
            SplashScreenView splashView = (SplashScreenView) target;
            SplashScreenController controller = this.controller;
            controller.getClass();
            Intrinsics.checkNotNullParameter(splashView, "child");
            WindowInsets insets = new WindowInsets.Builder().build();
            Intrinsics.checkNotNullExpressionValue(insets, "Builder().build()");
            // This rectangle is the out parameter that computeSystemWindowInsets fills with the
            // insets kept locally.
            Rect rect = new Rect(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
            if (insets == splashView.getRootView().computeSystemWindowInsets(insets, rect)) {
                rect.isEmpty();
            }
            // the splash view has been seen once, stop listening
            ((ViewGroup) this.activity.getWindow().getDecorView()).setOnHierarchyChangeListener(null);
        }
    }

    @Override
    public final void onChildViewRemoved(View child, View target) {
    }
}
