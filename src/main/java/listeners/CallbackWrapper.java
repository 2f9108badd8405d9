/*
 * Click listener that calls the stored task's invoke on each click.
 */
package listeners;

import android.view.View;

import app.webview.TaskSupplier;

/** A click runs the task. */
public final class CallbackWrapper implements View.OnClickListener {
    /**
     * Stored by the constructor but not read by onClick.
     */
    public final int kind;
    public final TaskSupplier task;

    public CallbackWrapper(int kind, TaskSupplier task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        task.invoke();
    }
}
