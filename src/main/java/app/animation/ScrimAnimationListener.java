/*
 * Animator update listener with three behaviors chosen by mode. Mode 0 fades a drawer's scrim from
 * its default alpha down to zero as the animation runs. Mode 1 invalidates the parent of a rules
 * object's container so it redraws on every frame. Any other mode copies the animated Float into a
 * view's alpha.
 */
package app.animation;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import rules.UrlRules;

import androidx.core.graphics.ColorUtils;
import graphics.RulesHolder;

import com.google.android.material.animation.AnimationUtils;

import widgets.AlphaTarget;
import widgets.AlphaView;

public final class ScrimAnimationListener
        implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    /**
     * Its type must match the mode: DrawerLayout for 0, RulesHolder for 1, AlphaView otherwise.
     */
    public final Object target;

    public ScrimAnimationListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        DrawerLayout drawerLayout;
        switch (this.mode) {
            default: {
                AlphaTarget alphaTarget = (AlphaView) this.target;
                alphaTarget.getClass();
                Float animatedValue = (Float) valueAnimator.getAnimatedValue();
                alphaTarget.view.setAlpha(animatedValue.floatValue());
                return;
            }
            case 1: {
                ((View) ((UrlRules) ((RulesHolder) this.target).rules).container.getParent()).invalidate();
                return;
            }
            case 0: 
        }
        // Uses the animator's fraction rather than its value, so the fade follows progress
        // whatever values are animated; at fraction 0 the alpha is ScrimDefaults.scrimAlpha and at
        // 1 it is 0.
        float fraction = valueAnimator.getAnimatedFraction();
        // fade the scrim alpha out as the animation runs
        int scrimColor = ColorUtils.setAlphaComponent(-1728053248, AnimationUtils.lerp(ScrimDefaults.scrimAlpha, 0, fraction));
        drawerLayout = (DrawerLayout) this.target;
        drawerLayout.setScrimColor(scrimColor);
    }

    /**
     * Always selects mode 1; the view argument is not stored.
     */
    public ScrimAnimationListener(RulesHolder target, View view) {
        this.mode = 1;
        this.target = target;
    }
}
