/*
 * Application subclass whose constructor installs a LoggingExceptionHandler as the default
 * uncaught-exception handler, passing it the default handler that was registered before.
 */
package app.error;

public class ExceptionHandlingApp extends BaseApplication {
  public ExceptionHandlingApp() {
    final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    final LoggingExceptionHandler exceptionHandler = new LoggingExceptionHandler(this, defaultUncaughtExceptionHandler);
    Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

  }
}
