package com.albedor.android.girders.core.network.http;

/**
 * Categorizes HTTP status codes by their hundreds digit. The category of a status code can be obtained using
 * {@link HttpStatusCodeCategory#getStatusCodeCategory(int)}.
 */
public enum HttpStatusCodeCategory {

  // The order of the enum values is fixed because of this pattern:
  // The static variable values caches the values() array.
  // getStatusCodeCategory(int) determines the enum element index by dividing by 100 and then subtracting one. The result is the index of the
  // desired HttpStatusCodeCategory enum element considering that the enum elements are ordered by status code category ascending.
  // Example: division by 100 of 200 will be 2, minus 1 will get us 1 and with zero-based indices the second element is SUCCESS.
  INFORMATION, SUCCESS, REDIRECTION, CLIENT_ERROR, SERVER_ERROR, UNKNOWN;

  /**
   * Cached lazily on the first lookup, because values() builds a new array on every call.
   */
  public static HttpStatusCodeCategory[] values = null;

  /**
   * synchronized guards the lazy fill of the cache.
   */
  public static synchronized HttpStatusCodeCategory getStatusCodeCategory(final int statusCode) {
    if (values == null) {
      values = values();
    }

    // Integer division, e.g. 404 → 4 − 1 = 3 (CLIENT_ERROR), 99 → −1 and 600 → 5.
    final int idx = statusCode / 100 - 1;

    // The upper bound 4 keeps UNKNOWN (index 5) out of the direct lookup. Out-of-range codes map
    // to it explicitly.
    if (idx >= 0 && idx <= 4) {
      return values[idx];
    } else {
      return UNKNOWN;
    }
  }
  
}
