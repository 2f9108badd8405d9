package widgets;

import android.view.View;

/** Copy of a private library type: the view whose alpha is animated. */
public class AlphaTarget {
    public View view;
}
