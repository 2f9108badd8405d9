/*
 * Animator listener that runs one of three end actions chosen by mode: closing a drawer at once
 * and resetting its scrim color, completing a progress holder and refreshing a view, or dropping
 * the finished animator from an animator collection and from a request's animator list. In mode 2
 * it also adds each starting animator to the request's list, so start and end together keep that
 * list to animators that are still running.
 */
package app.animation;

import viewsupport.ProgressHolder;
import viewsupport.ViewHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import collections.AnimatorCollection;

import requests.Request;

public final class AnimatorTracker
        extends AnimatorListenerAdapter {
    /**
     * Picks the end action: 0 for the drawer, 1 for progress, any other value for request
     * bookkeeping; the Request constructor always sets 2, and the other constructor takes the mode
     * as given.
     */
    public final int mode;
    /**
     * Its type depends on mode: DrawerLayout for 0, ProgressHolder for 1, AnimatorCollection for
     * the request-tracking mode.
     */
    public final Object target;
    public final Object extra;

    public AnimatorTracker(Object target, View view, int mode) {
        this.mode = mode;
        this.target = target;
        this.extra = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.mode) {
            case 0: {
                NavigationView navigationView = (NavigationView) this.extra;
                DrawerLayout drawerLayout = (DrawerLayout) this.target;
                // Passing false closes the drawer without a second animation, because this runs
                // when the current animation has already ended.
                drawerLayout.closeDrawer((View) navigationView, false);
                drawerLayout.setScrimColor(-1728053248);
                return;
            }
            case 1: {
                ((ProgressHolder) this.target).progress.setProgress(1.0f);
                ViewHelper.refresh((View) this.extra);
                return;
            }
            default: {
                ((AnimatorCollection) this.target).remove(animator);
                ((Request) this.extra).animators.remove(animator);
                return;
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Only mode 2 records starts; other modes keep the adapter's empty default.
        if (this.mode != 2) {
            super.onAnimationStart(animator);
        } else {
            ((Request) this.extra).animators.add(animator);
        }
    }

    public AnimatorTracker(Request request, AnimatorCollection animators) {
        this.mode = 2;
        this.extra = request;
        this.target = animators;
    }
}
