package app.webview;

import quamenix.noorzendegi.ir.MainActivity;
import quamenix.noorzendegi.ir.R;

import com.google.android.material.button.MaterialButton;
import kotlin.jvm.internal.Intrinsics;


public final class MainActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        switch (kind) {
            case 0:
                MainActivity activity = (MainActivity) this.activity;
                MainLayout shell = activity.shell;
                if (shell != null) {
                    shell.setOfflineMode(false);
                    if (activity.errorType == ErrorType.OFFLINE) {
                        MainLayout shell2 = activity.shell;
                        if (shell2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("shell");
                            throw null;
                        }
                        if (shell2.isErrorVisible()) {
                            activity.checkNetworkAndLoad();
                        }
                    }
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("shell");
                    throw null;
                }
            case 1:
                MainActivity mainActivity = this.activity;
                if (mainActivity.pageLoaded) {
                    MainLayout shell3 = mainActivity.shell;
                    if (shell3 != null) {
                        shell3.setEmptyTextVisible(true);
                        break;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("shell");
                        throw null;
                    }
                }
                break;
            case 2:
                MainActivity activity2 = (MainActivity) this.activity;
                MainLayout shell4 = activity2.shell;
                if (shell4 != null) {
                    MaterialButton materialButton = shell4.retryButton;
                    materialButton.setEnabled(true);
                    materialButton.setText(R.string.action_retry);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("shell");
                    throw null;
                }
            case 3:
                MainActivity act = (MainActivity) this.activity;
                SplashScreen splash = act.splash;
                if (splash != null) {
                    if (splash.visible) {
                        splash.shell.splashText.setText(R.string.msg_loading);
                        break;
                    }
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("splash");
                    throw null;
                }
            case 4:
                MainActivity mainActivity2 = this.activity;
                SplashScreen splash2 = mainActivity2.splash;
                if (splash2 != null) {
                    if (splash2.visible) {
                        splash2.shell.splashText.setText(R.string.msg_please_wait);
                        break;
                    }
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("splash");
                    throw null;
                }
            default:
                MainActivity timeoutActivity = this.activity;
                if (!timeoutActivity.firstLoadHandled) {
                    MainLayout shell5 = timeoutActivity.shell;
                    if (shell5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("shell");
                        throw null;
                    }
                    if (!shell5.isErrorVisible()) {
                        MainLayout shell6 = timeoutActivity.shell;
                        if (shell6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("shell");
                            throw null;
                        }
                        shell6.webView.stopLoading();
                        ErrorType errorType = ErrorType.TIMEOUT;
                        String string = timeoutActivity.getString(R.string.error_timeout);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        timeoutActivity.showStatusScreen(errorType, string);
                        break;
                    }
                }
                break;
        }
    }
}
