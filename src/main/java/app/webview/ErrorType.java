/*
 * Categories of page-load failure the activity can show on its status screen.
 */
package app.webview;

public enum ErrorType {
    OFFLINE,
    TIMEOUT,
    SSL,
    SERVER,
    BLOCKED,
    GENERIC
}
