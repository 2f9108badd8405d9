package app.webview;

import N.q0_2;

import android.view.View;

// Forwards incoming window insets to the layout and passes them on unchanged.
public final class WindowInsetsListener implements N.n_2, j0.i_2 {

    public final MainLayout delegate;

    public WindowInsetsListener(MainLayout delegate) {
        this.delegate = delegate;
    }

    @Override public q0_2 g(View view, q0_2 insets) {
        f1.c_2.e(view, "<unused var>");
        delegate.applyWindowInsets(insets);
        return insets;
    }
}
