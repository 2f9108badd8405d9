package app.webview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.SparseArray;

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
        K0.h tabItemView = null;
        if (mainLayout.bottomNavEnabled) {
            // Bottom navigation menu item ids are the tab index offset by 9000
            int menuItemId = this.tabId + 9000;
            K0.p_2 bottomNav = mainLayout.bottomNav;
            if (bottomNav.getMenu().findItem(menuItemId) != null) {
                x0.b_2 menuView = bottomNav.g;
                int count = this.badgeCount;
                if (count <= 0) {
                    // A non-positive count clears the badge of the tab
                    K0.j_2.e(menuItemId);
                    K0.j_2.e(menuItemId);
                    K0.h currentItem = null;
                    K0.h[] currentItems = menuView.k;
                    if (currentItems != null) {
                        int index = 0;
                        int length = currentItems.length;
                        while (true) {
                            if (index >= length) {
                                break;
                            }
                            K0.h candidate = currentItems[index];
                            if (candidate.getId() == menuItemId) {
                                currentItem = candidate;
                                break;
                            }
                            index++;
                        }
                    }
                    if (currentItem != null) {
                        currentItem.i(currentItem.s);
                    }
                    menuView.x.put(menuItemId, null);
                } else {
                    K0.j_2.e(menuItemId);
                    SparseArray sparseArray = menuView.x;
                    u0.a_2 badgeDrawable = (u0.a_2) sparseArray.get(menuItemId);
                    if (badgeDrawable == null) {
                        Context context = menuView.getContext();
                        badgeDrawable = new u0.a_2(context, null);
                        sparseArray.put(menuItemId, badgeDrawable);
                    }
                    K0.j_2.e(menuItemId);
                    K0.h[] tabItemViews = menuView.k;
                    if (tabItemViews != null) {
                        int length = tabItemViews.length;
                        int index = 0;
                        while (true) {
                            if (index >= length) {
                                break;
                            }
                            K0.h candidate = tabItemViews[index];
                            if (candidate.getId() == menuItemId) {
                                tabItemView = candidate;
                                break;
                            }
                            index++;
                        }
                    }
                    if (tabItemView != null) {
                        tabItemView.setBadge(badgeDrawable);
                    }
                    Boolean bool = Boolean.TRUE;
                    u0.c_2 state = badgeDrawable.j;
                    state.a.y = bool;
                    u0.b_2 currentState = state.b;
                    currentState.y = bool;
                    badgeDrawable.setVisible(bool, false);
                    int number = currentState.p;
                    int max = Math.max(0, count);
                    u0.b_2 savedState = state.a;
                    u0.b_2 activeState = currentState;
                    H0.B_2 textHelper = badgeDrawable.h;
                    if (number != max) {
                        savedState.p = max;
                        activeState.p = max;
                        if (!state.a()) {
                            textHelper.e = true;
                            badgeDrawable.g();
                            badgeDrawable.j();
                            badgeDrawable.invalidateSelf();
                        }
                    }
                    Context layoutContext = mainLayout.context;
                    int color = layoutContext.getColor(2131034137);
                    savedState.g = color;
                    activeState.g = color;
                    ColorStateList valueOf = ColorStateList.valueOf(state.b.g);
                    Q0.g_2 shapeDrawable = badgeDrawable.g;
                    if (shapeDrawable.f.c != valueOf) {
                        shapeDrawable.k(valueOf);
                        badgeDrawable.invalidateSelf();
                    }
                    int textColor = layoutContext.getColor(2131034866);
                    if (textHelper.a.getColor() != textColor) {
                        savedState.h = textColor;
                        activeState.h = textColor;
                        badgeDrawable.h();
                    }
                }
            }
        }
    }
}
