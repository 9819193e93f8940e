/*
 * Wraps another Transport and forwards get and post to it unchanged, so subclasses can override
 * either call, reach the wrapped transport through super, and act on the request or response
 * around it. Decorators stack because each one is itself a Transport, and the constructor rejects
 * a null delegate.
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

public abstract class HandlerDecorator implements Transport {
    /**
     * Set by the constructor, but it is public and not final, so reassigning it changes where
     * every later call is forwarded.
     */
    public Transport delegate = null;

    public HandlerDecorator(Transport delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("The decorated object must not be null");
        }
        this.delegate = delegate;
    }

    @Override
    public HttpResponse2 get(HttpRequest2 request) throws InvalidResponseException, WrappedHttpException, TransportException, HttpStatusException, SerializationException, IOException {
        return delegate.get(request);
    }

    @Override
    public HttpResponse2 post(HttpRequest2 request) throws TransportException, WrappedHttpException, InvalidResponseException, HttpStatusException, SerializationException, IOException {
        return delegate.post(request);
    }
}
