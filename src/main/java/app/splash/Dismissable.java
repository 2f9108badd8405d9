/*
 * Single-method contract for the splash state; PreDrawRemover cancels each frame while canDismiss
 * returns true.
 */
package app.splash;

public interface Dismissable {
    boolean canDismiss();
}
