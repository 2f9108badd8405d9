/*
 * Holds the alpha channel of the default scrim color, read once when the class loads, and used as
 * the starting alpha of the scrim fade.
 */
package app.animation;

import android.graphics.Color;

public abstract class ScrimDefaults {
    public static final int scrimAlpha = Color.alpha(-1728053248);
}
