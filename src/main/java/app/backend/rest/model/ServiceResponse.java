/*
 * Holds a backend reply's status, severity and message, parsed from strings that must match the
 * enum constant names exactly. The constructor rejects bad input by throwing ResponseException,
 * both for unknown names and for a FAILURE with ERROR severity, so no constructed instance is ever
 * that combination.
 */
package app.backend.rest.model;

import app.backend.rest.model.error.ResponseException;

import java.io.Serializable;

public class ServiceResponse implements Serializable {

  public final Status status;
  public final Severity severity;
  public final String message;

  public ServiceResponse(String status, String severity, String message) {
    Status statusValue = null;
    Severity severityValue = null;
    try {
      // Matching is case-sensitive, so "success" fails. A null status throws NullPointerException
      // from valueOf rather than ResponseException.
      statusValue = Status.valueOf(status);
    } catch (IllegalArgumentException e) {
      throw new ResponseException("Request returned invalid status: " + status + ": " + message);
    }
    try {
      severityValue = Severity.valueOf(severity);
    } catch ( IllegalArgumentException e ) {
      throw new ResponseException("Request returned invalid severity: " + severity + ": " + message);
    }
    this.status = statusValue;
    this.severity = severityValue;
    this.message = message;
    // FAILURE with INFO or WARNING severity still builds normally; only the ERROR pairing throws,
    // and it carries the server's message.
    if ( statusValue == Status.FAILURE && severityValue == Severity.ERROR) throw new ResponseException(message);
  }

  public String getMessage() {
    return message;
  }

  public Severity getSeverity() {
    return severity;
  }

  public Status getStatus() {
    return status;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder(128);
    sb.append("status=").append(status);
    sb.append(", severity='").append(severity);
    sb.append(", message='").append(message);
    sb.append('\'');
    return sb.toString();
  }

  public enum Status {
    SUCCESS,
    SUCCESS_WITH_WARNING,
    FAILURE,
  }

  public enum Severity {
    INFO,
    WARNING,
    ERROR,
  }
}
