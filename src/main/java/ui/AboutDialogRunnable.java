/*
 * Runnable that captures a message, title and button label and, when run, passes them to the
 * bridge activity's showAlertDialog.
 */
package ui;

import app.webview.WebAppBridge;

/** The bridge's showAboutDialog(text, title, okButton), on the UI thread. */
public final class AboutDialogRunnable implements Runnable {
    public final WebAppBridge bridge;
    public final String text;
    public final String title;
    public final String okButton;

    public AboutDialogRunnable(WebAppBridge bridge, String text, String title, String okButton) {
        this.bridge = bridge;
        this.text = text;
        this.title = title;
        this.okButton = okButton;
    }

    @Override
    public void run() {
        // Argument order is text, title, okButton, the same as the constructor; swapping them
        // would show the message as the title.
        bridge.activity.showAlertDialog(text, title, okButton);
    }
}
