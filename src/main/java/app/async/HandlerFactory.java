/*
 * Supplies MainThreadHandler instances, letting callers choose how the wrapped handler gets built.
 */
package app.async;

public interface HandlerFactory {

    MainThreadHandler newHandler();
}
