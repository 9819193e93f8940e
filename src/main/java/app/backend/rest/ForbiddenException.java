/*
 * Signals a 403 reply; because it extends IOException, handlers that catch IOException also catch
 * it.
 */
package app.backend.rest;

import java.io.IOException;

public class ForbiddenException extends IOException {
    public ForbiddenException(Exception e) {
        super(e);
    }

    public ForbiddenException() {
    }
}
