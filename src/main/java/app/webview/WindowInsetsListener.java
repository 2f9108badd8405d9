package app.webview;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

// Forwards incoming window insets to the layout and passes them on unchanged.
public final class WindowInsetsListener implements OnApplyWindowInsetsListener, SwipeRefreshLayout.OnChildScrollUpCallback {

    public final MainLayout delegate;

    public WindowInsetsListener(MainLayout delegate) {
        this.delegate = delegate;
    }

    @Override public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        delegate.applyWindowInsets(insets);
        // Returning the insets unconsumed lets child views still apply them.
        return insets;
    }

    /** The page reported that it can still scroll up. */
    @Override public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        // True blocks pull-to-refresh; the value comes from the page bridge or an evaluated
        // script.
        return delegate.canScrollUp.get();
    }
}
