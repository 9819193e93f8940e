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
 * Sends an HTTP request and returns its response. Implemented by the network transport and by the
 * decorators (app.net.decorator) that wrap it.
 */
public interface Transport {

    HttpResponse2 get(HttpRequest2 request) throws InvalidResponseException, WrappedHttpException, TransportException, HttpStatusException, SerializationException, IOException;

    HttpResponse2 post(HttpRequest2 request) throws TransportException, WrappedHttpException, InvalidResponseException, HttpStatusException, SerializationException, IOException;
}
