package interpolation;

/** Copy of a private library type: maps an animation fraction. */
public abstract class BaseInterpolator {
    public final int mode;

    public BaseInterpolator(int mode) {
        this.mode = mode;
    }

    public abstract float interpolate(float fraction, float value);
}
