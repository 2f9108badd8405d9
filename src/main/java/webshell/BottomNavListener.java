/*
 * Looks up the tapped menu id in the shell's bottomNavItems and hands the matching NavItem to the
 * activity callbacks.
 */
package webshell;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;

import app.webview.ActivityCallbacks;
import app.webview.MainLayout;
import app.webview.NavItem;

/** A tapped bottom tab opens its item. */
public final class BottomNavListener implements NavigationBarView.OnItemSelectedListener {
    public final MainLayout shell;
    public final ActivityCallbacks callbacks;

    public BottomNavListener(MainLayout shell, ActivityCallbacks callbacks) {
        this.shell = shell;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        NavItem navItem = shell.bottomNavItems.get(item.getItemId());
        // Returning false for an unknown id keeps the bar from marking that tab as selected.
        if (navItem == null) {
            return false;
        }
        callbacks.invoke(navItem);
        return true;
    }
}
