package requests;

/** Copy of a private library type: passes a request's state to a dispatcher. */
public interface PermissionResultCallback {
    void finish(Dispatcher dispatcher, Request request);
}
