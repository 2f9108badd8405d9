package app.webview;

import android.webkit.ValueCallback;

// Receives the result of a JavaScript evaluation and stores whether it was the string "true".
public final class BooleanValueCallback implements ValueCallback {
    public final MainLayout host;

    public BooleanValueCallback(MainLayout host) {
        this.host = host;
    }

    @Override
    public final void onReceiveValue(Object s) {
        boolean value = f1.c_2.a((String) s, "true");
        host.loadingFlag.set(value);
    }
}
