/*
 * Unchecked, so ServiceResponse can throw it from its constructor without callers having to
 * declare it.
 */
package app.backend.rest.model.error;

public class ResponseException extends RuntimeException {
  public ResponseException(String message) {
    super(message);
  }
}
