/*
 * A subclass fixes one HTTP method. Callers hold a handler and call send, and the handler picks
 * the matching Transport method.
 */
package app.net.transport;

import app.net.error.HttpStatusException;
import app.net.error.InvalidResponseException;
import app.net.error.TransportException;
import app.net.error.WrappedHttpException;
import app.net.model.HttpRequest2;
import app.net.model.HttpResponse2;
import app.serial2.SerializationException;

import java.io.IOException;

/**
 * Sends a request through a transport with one fixed HTTP method.
 */
public abstract class RequestHandler {
    /**
     * Set once by the constructor. Subclasses send through it, so every request a handler sends
     * goes through this one transport.
     */
    public final Transport transport;

    public RequestHandler(Transport transport) {
        this.transport = transport;
    }

    /**
     * Must name the method that send uses.
     */
    public abstract String getMethodName();

    public abstract HttpResponse2 send(HttpRequest2 request) throws InvalidResponseException, WrappedHttpException, TransportException, HttpStatusException, SerializationException, IOException;
}
