package launch;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import app.splash.Dismissable;
import app.splash.PreDrawRemover;
import quamenix.noorzendegi.ir.MainActivity;
import quamenix.noorzendegi.ir.R;

/** The app's copy of AndroidX's splash-screen helper: keeps the system splash while the state asks. */
public class SplashBase {
    public final MainActivity activity;
    public Dismissable state;

    public SplashBase(MainActivity activity) {
        this.activity = activity;
    }

    public void prepare() {
        resolveAttribute(activity.getTheme(), new TypedValue());
    }

    public void attach(Dismissable state) {
        this.state = state;
        View view = activity.findViewById(android.R.id.content);
        view.getViewTreeObserver().addOnPreDrawListener(new PreDrawRemover(this, view, 0));
    }

    /** Applies the theme's postSplashScreenTheme, when it names one. */
    public final void resolveAttribute(Resources.Theme theme, TypedValue value) {
        if (theme.resolveAttribute(R.attr.postSplashScreenTheme, value, true) && value.resourceId != 0) {
            activity.setTheme(value.resourceId);
        }
    }
}
