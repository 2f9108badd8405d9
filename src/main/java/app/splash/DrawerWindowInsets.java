/*
 * Callback that takes several roles, with the mode picking its behavior. As a request callback it
 * forwards to one dispatcher method, with modes 5 to 8 mapped and anything else resuming. As a
 * Kotlin function it returns a random int or accepts a Boolean and returns Unit. Only finish and
 * invoke read the mode; canDismiss and the insets listener act the same for every mode.
 */
package app.splash;

import viewsupport.ActivityShell;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;

import requests.Dispatcher;
import requests.PermissionResultCallback;
import requests.Request;


public final class DrawerWindowInsets implements Dismissable, OnApplyWindowInsetsListener, ActivityShell, PermissionResultCallback, Function1 {
    public final int mode;

    public DrawerWindowInsets(int mode) {
        this.mode = mode;
    }

    @Override
    public void finish(Dispatcher dispatcher, Request request) {
        // Any mode outside 5 to 8 falls to onResume, including modes that select the other roles.
        switch (this.mode) {
            case 5:
                dispatcher.onRequestStart(request);
                return;
            case 6:
                dispatcher.onRequestEnd(request);
                return;
            case 7:
                dispatcher.onRequestCancel(request);
                return;
            case 8:
                dispatcher.onPause();
                return;
            default:
                dispatcher.onResume();
                return;
        }
    }

    @Override
    public Object invoke(Object obj) {
        switch (this.mode) {
            // The argument only has to be non-null; nextInt(2147418112) yields 0 to 2147418111, so
            // adding 65536 gives 65536 up to Integer.MAX_VALUE without overflow.
            case 10:
                Intrinsics.checkNotNullParameter(obj, "it");
                // random value of at least 65536
                return Random.Default.nextInt(2147418112) + 65536;
            // The cast throws ClassCastException for a non-Boolean, and getClass throws
            // NullPointerException for null.
            default:
                ((Boolean) obj).getClass();
                return Unit.INSTANCE;
        }
    }

    @Override
    public boolean canDismiss() {
        // Always false, so a PreDrawRemover holding this state unregisters itself on the first
        // pre-draw and lets drawing proceed.
        return false;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        DrawerLayout drawerLayout = (DrawerLayout) view;
        boolean hasTopInset = insets.getSystemWindowInsets().top > 0;
        drawerLayout.setChildInsets(insets, hasTopInset);
        // The layout draws only when there is a top inset or a background; with neither,
        // setWillNotDraw(true) skips its onDraw.
        drawerLayout.setWillNotDraw(!hasTopInset && drawerLayout.getBackground() == null);
        drawerLayout.requestLayout();
        // Returns consumed insets so they are not passed on to the children; the drawer has
        // already handed them out through setChildInsets.
        return insets.consumeSystemWindowInsets();
    }
}
