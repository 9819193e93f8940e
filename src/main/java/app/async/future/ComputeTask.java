/*
 * Lets a task take its input either directly through compute or through the input field when it
 * runs as a Callable.
 */
package app.async.future;

import java.util.concurrent.Callable;

public abstract class ComputeTask<I, O> implements Callable<O> {
    public I input;

    public abstract O compute(I arg) throws Exception;

    public final O call() throws Exception {
        return this.compute(this.input);
    }
}
