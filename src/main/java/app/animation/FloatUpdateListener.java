/*
 * Animator update listener that passes each animated Float value, together with the fixed fraction
 * given at construction, to the owning tab item's setFraction.
 */
package app.animation;

import android.animation.ValueAnimator;

public final class FloatUpdateListener
        implements ValueAnimator.AnimatorUpdateListener {
    public final TabItemView owner;
    public final float fraction;

    public FloatUpdateListener(TabItemView owner, float fraction) {
        this.owner = owner;
        this.fraction = fraction;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast needs an animator built from float values; an int animator would throw
        // ClassCastException here.
        Float animatedValue = (Float) valueAnimator.getAnimatedValue();
        this.owner.setFraction(animatedValue.floatValue(), this.fraction);
    }
}
