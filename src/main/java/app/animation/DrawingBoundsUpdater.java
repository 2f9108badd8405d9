/*
 * Layout listener that keeps a tab item's badge drawable lined up with its content view. On every
 * layout change the badge bounds are set to the content view's drawing rectangle, and the badge
 * coordinates are recomputed against that view.
 */
package app.animation;

import android.graphics.Rect;
import android.view.View;

import com.google.android.material.badge.BadgeDrawable;

public final class DrawingBoundsUpdater
        implements View.OnLayoutChangeListener {
    public final int mode;
    public final Object target;

    public DrawingBoundsUpdater(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.mode) {
            default: {
                throw null;
            }
            // Only mode 0 falls through to the badge update below.
            case 0: 
        }
        boolean visible;
        TabItemView tabItemView = (TabItemView) this.target;
        View anchorView = tabItemView.contentView;
        visible = anchorView.getVisibility() == View.VISIBLE;
        BadgeDrawable badgeDrawable = tabItemView.badge;
        // While the content view is invisible or gone, or the tab has no badge, nothing changes
        // and the badge keeps its last bounds.
        if (!visible || badgeDrawable == null) {
            return;
        }
        Rect rect = new Rect();
        anchorView.getDrawingRect(rect);
        badgeDrawable.setBounds(rect);
        badgeDrawable.updateBadgeCoordinates(anchorView, null);
    }
}
