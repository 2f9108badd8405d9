package app.webview;

import app.push.BroadcastPushState;

/**
 * Runnable whose kind 3 sets the push state flag and whose kinds above 3 clear
 * it; kinds 0 to 2 do nothing.
 */
public final class FlagTask implements Runnable {
    public final int kind;

    public FlagTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
            case 1:
            case 2:
                break;
            case 3:
                BroadcastPushState.active = true;
                break;
            // Any kind above 3, and any negative kind, clears the flag.
            default:
                BroadcastPushState.active = false;
                break;
        }
    }

    /**
     * The host argument is not stored; only the kind decides what run does.
     */
    public FlagTask(WebAppBridge host, int kind) {
        this.kind = kind;
    }
}
