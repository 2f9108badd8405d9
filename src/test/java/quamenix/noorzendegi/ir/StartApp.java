/*
 * Starts the app online with the shipped config and drains the main looper so posted start-up work
 * runs. It then prints the first loaded URL, the toolbar title when the toolbar is visible, and
 * whether the splash overlay, error screen, bottom tabs and drawer are showing. It asserts
 * nothing.
 */
package quamenix.noorzendegi.ir;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: starts the app under Robolectric with the shipped app_config.json and prints what
 * it shows (README: mvn -q test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void show() throws Exception {
        MainActivity activity = TestShell.start(null);
        ShadowLooper.idleMainLooper();
        System.out.println("loaded URL:      " + shadowOf(activity.shell.webView).getLastLoadedUrl());
        System.out.println("toolbar title:   " + (activity.shell.toolbar.getVisibility() == View.VISIBLE ? activity.shell.toolbar.getTitle() : "(no toolbar)"));
        System.out.println("splash overlay:  " + shown(activity.shell.floatingContainer));
        System.out.println("error screen:    " + shown(activity.shell.errorView));
        System.out.println("bottom tabs:     " + shown(activity.shell.bottomNav));
        System.out.println("drawer:          " + shown(activity.shell.navigationView));
    }

    /**
     * Prints "showing" only for VISIBLE; INVISIBLE and GONE both print "hidden".
     */
    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "showing" : "hidden";
    }
}
