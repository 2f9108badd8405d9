/*
 * Applies a badge change requested by the page to the bottom navigation bar. It is posted through
 * runOnUiThread so the view is only touched on the main thread, and it either shows a count on a
 * tab's menu item or removes that badge.
 */
package app.webview;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import quamenix.noorzendegi.ir.R;

public final class TabBadgeTask implements Runnable {
    public final WebAppBridge bridge;
    public final int tabId;
    public final int badgeCount;

    public TabBadgeTask(WebAppBridge bridge, int tabId, int badgeCount) {
        this.bridge = bridge;
        this.tabId = tabId;
        this.badgeCount = badgeCount;
    }

    @Override
    public final void run() {
        MainLayout mainLayout = this.bridge.activity.shell;
        // With the bottom bar turned off there is nothing to badge, so the request is dropped.
        if (mainLayout.bottomNavEnabled) {
            // Bottom navigation menu item ids are the tab index offset by 9000
            int menuItemId = this.tabId + 9000;
            BottomNavigationView bottomNav = mainLayout.bottomNav;
            // A tabId with no matching item is ignored rather than creating a badge: for example,
            // tabId 2 gives id 9002, and nothing happens if the menu has no such item.
            if (bottomNav.getMenu().findItem(menuItemId) != null) {
                int count = this.badgeCount;
                if (count <= 0) {
                    // A non-positive count clears the badge of the tab
                    bottomNav.removeBadge(menuItemId);
                } else {
                    // getOrCreateBadge reuses an existing badge, so repeated calls for the same
                    // tab only update its number and colors.
                    BadgeDrawable badgeDrawable = bottomNav.getOrCreateBadge(menuItemId);
                    badgeDrawable.setVisible(true);
                    badgeDrawable.setNumber(count);
                    badgeDrawable.setBackgroundColor(mainLayout.activity.getColor(R.color.badge_background));
                    badgeDrawable.setBadgeTextColor(mainLayout.activity.getColor(R.color.badge_text));
                }
            }
        }
    }
}
