/*
 * Holds no fields. Its constructor keeps no reference to the map it creates.
 */
package app.util2;

import java.util.HashMap;

public class EmptyMapHolder {
  public EmptyMapHolder() {
    new HashMap<>();
  }
}
