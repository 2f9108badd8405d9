/*
 * Interpolator that ignores its second argument and maps the fraction linearly onto 0.4 to 1.0;
 * for example 0.5 gives 0.4 + 0.6 × 0.5 = 0.7.
 */
package app.animation;

import interpolation.BaseInterpolator;

import com.google.android.material.math.MathUtils;

public final class RangedInterpolator
        extends BaseInterpolator {
    public RangedInterpolator(int mode) {
        super(mode);
    }

    @Override
    public final float interpolate(float fraction, float value) {
        return MathUtils.lerp(0.4f, 1.0f, fraction);
    }
}
