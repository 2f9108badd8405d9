package viewsupport;

import android.view.View;

/** Copy of a private library type: redraws a view. */
public final class ViewHelper {
    public static void refresh(View view) {
        view.invalidate();
    }
}
