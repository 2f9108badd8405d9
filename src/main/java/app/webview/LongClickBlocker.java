package app.webview;

import android.view.View;

/**
 * Consumes long clicks so the view's default long-press handling does not run.
 */
public final class LongClickBlocker implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        // Returning true marks the long click as consumed, so the view's own long-press handling
        // does not start.
        return true;
    }
}
