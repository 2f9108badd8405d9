package app.webview;

import android.webkit.ValueCallback;
import kotlin.jvm.internal.Intrinsics;

// Receives the result of a JavaScript evaluation and stores whether it was the string "true".
public final class BooleanValueCallback implements ValueCallback {
    public final MainLayout host;

    public BooleanValueCallback(MainLayout host) {
        this.host = host;
    }

    @Override
    public final void onReceiveValue(Object s) {
        // A null result or any other value, such as a JSON-quoted string, counts as false.
        boolean value = Intrinsics.areEqual((String) s, "true");
        host.canScrollUp.set(value);
    }
}
