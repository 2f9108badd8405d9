package app.splash;

import launch.SplashBase;


import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import quamenix.noorzendegi.ir.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SplashScreenController extends SplashBase {
    public PreDrawRemover preDrawListener;
    public final SplashScreenHierarchyListener hierarchyListener;

    public SplashScreenController(MainActivity mainActivity) {
        super(mainActivity);
        this.hierarchyListener = new SplashScreenHierarchyListener(this, mainActivity);
    }

    @Override
    public final void attach(Dismissable splashState) {
        this.state = splashState;
        View view = ((MainActivity) this.activity).findViewById(android.R.id.content);
        ViewTreeObserver vto = view.getViewTreeObserver();
        if (this.preDrawListener != null && vto.isAlive()) {
            vto.removeOnPreDrawListener(this.preDrawListener);
        }
        this.preDrawListener = new PreDrawRemover(this, view, 1);
        vto.addOnPreDrawListener(this.preDrawListener);
    }

    @Override
    public final void prepare() {
        MainActivity mainActivity = (MainActivity) this.activity;
        Resources.Theme theme = mainActivity.getTheme();
        Intrinsics.checkNotNullExpressionValue(theme, "activity.theme");
        this.resolveAttribute(theme, new TypedValue());
        ((ViewGroup) mainActivity.getWindow().getDecorView()).setOnHierarchyChangeListener(this.hierarchyListener);
    }
}
