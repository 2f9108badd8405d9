/*
 * Runnable for the main thread that performs one small MainActivity UI update chosen by kind. The
 * updates are: leaving offline mode and possibly reloading, showing the empty text, restoring the
 * retry button, changing the splash text, or reporting a load timeout.
 */
package app.webview;

import quamenix.noorzendegi.ir.MainActivity;
import quamenix.noorzendegi.ir.R;

import com.google.android.material.button.MaterialButton;


public final class MainActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // A reload is attempted only when the error on screen is of type OFFLINE; other
                // errors stay visible.
                activity.shell.setOfflineMode(false);
                if (activity.errorType == ErrorType.OFFLINE) {
                    if (activity.shell.isErrorVisible()) {
                        activity.checkNetworkAndLoad();
                    }
                }
                break;
            case 1:
                if (activity.pageLoaded) {
                    // The empty text is shown only after a page has loaded.
                    activity.shell.setEmptyTextVisible(true);
                }
                break;
            case 2:
                MaterialButton retryButton = activity.shell.retryButton;
                // Re-enables the retry button and restores its normal label.
                retryButton.setEnabled(true);
                retryButton.setText(R.string.action_retry);
                break;
            case 3:
                if (activity.splash.visible) {
                    activity.splash.shell.splashText.setText(R.string.msg_loading);
                }
                break;
            case 4:
                if (activity.splash.visible) {
                    activity.splash.shell.splashText.setText(R.string.msg_please_wait);
                }
                break;
            // Every kind above 4 acts as the timeout check. It stops loading and shows a TIMEOUT
            // status only when the first load has not been handled and no error screen is already
            // visible, so an earlier error is not replaced.
            default:
                if (!activity.firstLoadHandled) {
                    if (!activity.shell.isErrorVisible()) {
                        activity.shell.webView.stopLoading();
                        activity.showStatusScreen(ErrorType.TIMEOUT, activity.getString(R.string.error_timeout));
                    }
                }
                break;
        }
    }
}
