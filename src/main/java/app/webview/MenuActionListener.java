/*
 * Binds one navigation action to a menu item, so a click hands that action to the shared
 * dispatcher and then closes the host layout's drawer.
 */
package app.webview;

import android.view.MenuItem;

// Dispatches the selected navigation item and then updates the drawer.
public final class MenuActionListener implements MenuItem.OnMenuItemClickListener {

    public final ActivityCallbacks dispatcher;
    public final NavItem action;
    public final MainLayout host;

    public MenuActionListener(ActivityCallbacks dispatcher, NavItem action, MainLayout host) {
        this.dispatcher = dispatcher;
        this.action = action;
        this.host = host;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem it) {
        dispatcher.invoke(action);
        host.closeDrawer();
        // Returning true tells Android the click is handled, so no further handling runs.
        return true;
    }
}
