/*
 * Keeps the first constructed instance in a static field for global access.
 */
package app.error;

import android.app.Application;

public class BaseApplication extends Application {
  public static BaseApplication instance;

  public BaseApplication() {
    if (instance == null) {
      instance = this;
    }
  }
}
