package app.animation;

import android.view.View;

import com.google.android.material.badge.BadgeDrawable;

/** Copy of a private library type: a tab's content view, badge and indicator progress. */
public class TabItemView {
    public View contentView;
    public BadgeDrawable badge;
    public float fraction;

    public void setFraction(float value, float target) {
        this.fraction = value;
    }
}
