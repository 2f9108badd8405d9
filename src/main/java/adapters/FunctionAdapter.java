package adapters;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.splash.Dismissable;
import app.webview.ActivityCallbacks;
import app.webview.SplashScreen;
import app.webview.TaskSupplier;

/**
 * Hands a callback to a listener type: the splash keep-condition (kind 0), the toolbar menu
 * (kind 1) and pull-to-refresh (kind 2).
 */
public final class FunctionAdapter implements Dismissable, Toolbar.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final Object target;

    public FunctionAdapter(SplashScreen splash) {
        this.kind = 0;
        this.target = splash;
    }

    public FunctionAdapter(ActivityCallbacks callbacks) {
        this.kind = 1;
        this.target = callbacks;
    }

    public FunctionAdapter(TaskSupplier supplier) {
        this.kind = 2;
        this.target = supplier;
    }

    /** The system splash stays until the in-app splash has had its first show() call. */
    @Override
    public boolean canDismiss() {
        return !((SplashScreen) target).started;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return (Boolean) ((ActivityCallbacks) target).invoke(item.getItemId());
    }

    @Override
    public void onRefresh() {
        ((TaskSupplier) target).invoke();
    }
}
