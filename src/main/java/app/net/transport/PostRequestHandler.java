/*
 * Sends a request by the POST method: send passes it unchanged to Transport.post, and
 * getMethodName reports "GET"'s counterpart, "POST".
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

public class PostRequestHandler extends RequestHandler {

    public PostRequestHandler(Transport transport) {
        super(transport);
    }

    @Override
    public String getMethodName() {
        return "POST";
    }

    @Override
    public HttpResponse2 send(HttpRequest2 request) throws InvalidResponseException, WrappedHttpException, TransportException, HttpStatusException, SerializationException, IOException {
        // The request is sent exactly as given, and whatever the transport throws goes straight to
        // the caller.
        return transport.post(request);
    }
}
