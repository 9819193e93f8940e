/*
 * Sends each get or post through the wrapped transport and passes the request and the resulting
 * response to checkResponse, whose return value becomes the result of the call. Subclasses decide
 * whether a response is acceptable: they can return it, return a different response, or throw
 * HttpStatusException to reject it. The check runs only when the delegate returned without
 * throwing.
 */
package app.net.decorator;

import app.net.transport.Transport;
import app.net.error.HttpStatusException;
import app.net.error.InvalidResponseException;
import app.net.error.TransportException;
import app.net.error.WrappedHttpException;
import app.net.model.HttpRequest2;
import app.net.model.HttpResponse2;
import app.serial2.SerializationException;

import java.io.IOException;

public abstract class ResponseChecker extends HandlerDecorator {

    public ResponseChecker(Transport delegate) {
        super(delegate);
    }

    @Override
    public HttpResponse2 get(HttpRequest2 request) throws InvalidResponseException, WrappedHttpException, TransportException, HttpStatusException, SerializationException, IOException {
        return checkResponse(request, super.get(request));
    }

    @Override
    public HttpResponse2 post(HttpRequest2 request) throws TransportException, WrappedHttpException, InvalidResponseException, HttpStatusException, SerializationException, IOException {
        return checkResponse(request, super.post(request));
    }

    public abstract HttpResponse2 checkResponse(HttpRequest2 request, HttpResponse2 response)
            throws HttpStatusException;
}
