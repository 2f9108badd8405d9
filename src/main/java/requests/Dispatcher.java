package requests;

/** Copy of a private library type: told about a request's life. */
public interface Dispatcher {
    void onRequestStart(Request request);

    void onRequestEnd(Request request);

    void onRequestCancel(Request request);

    void onPause();

    void onResume();
}
