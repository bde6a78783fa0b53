package org.ralnorix.app.android.digisis.async;

/**
 * This exception indicates that get() was called before the task was executed.
 */
public class TaskNotExecutedException extends Exception {

    /**
     * The message is fixed; no cause or custom text is accepted.
     */
    public TaskNotExecutedException() {
        super("Task not executed before calling get()");
    }
}
