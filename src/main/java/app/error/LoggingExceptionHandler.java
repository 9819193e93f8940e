/*
 * Handles uncaught exceptions by logging each one, with the failing thread's name, under a fixed
 * tag, then handing it to the handler captured at construction.
 */
package app.error;

import android.util.Log;

public class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {
  public final Thread.UncaughtExceptionHandler delegate;

  public LoggingExceptionHandler(ExceptionHandlingApp application, Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler) {
    this.delegate = defaultUncaughtExceptionHandler;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    String tag = "ErrorHandlingApp";
    String message = "Thread: " + thread.getName() + " has an uncaught exception.";
      Log.e(tag, message, ex);

      // Logging runs first, so the record is written before the earlier handler sees the
      // exception.
      delegate.uncaughtException(thread, ex);
  }
}
