/*
 * Runnable that carries an activity, a permission list and a kind code, and in run acts on kind 3
 * alone.
 */
package app.tasks;

import app.splash.DrawerWindowInsets;
import quamenix.noorzendegi.ir.MainActivity;

import java.util.List;

/** Posted by PageEvents: kind 3 asks for the notification permission. */
public final class ActivityTask implements Runnable {
    public final MainActivity activity;
    public final List<String> permissions;
    public final int kind;

    public ActivityTask(MainActivity activity, List<String> permissions, int kind) {
        this.activity = activity;
        this.permissions = permissions;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 3 hands the stored list to the activity's permission helper with a
        // DrawerWindowInsets(11) callback; any other kind makes run do nothing.
        if (kind == 3) {
            activity.permissionHelper.request(permissions, new DrawerWindowInsets(11));
        }
    }
}
