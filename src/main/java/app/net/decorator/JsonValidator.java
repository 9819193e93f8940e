/*
 * Sends a request through the wrapped transport and then, when the request has no options or has
 * useOfflineResources set, decodes the response body as text and stores a JSONObject as its parsed
 * body. The same response object is changed and returned, so callers see the parsed body on it. A
 * decoding or parse failure is logged and rethrown as JsonSerializationException, carrying
 * whatever text was decoded.
 */
package app.net.decorator;

import app.net.error.HttpStatusException;
import app.net.error.InvalidResponseException;
import app.net.error.TransportException;
import app.net.error.WrappedHttpException;
import app.net.model.HttpRequest2;
import app.net.model.HttpResponse2;
import app.net.transport.Transport;
import app.serial2.SerializationException;
import app.serial.json.JsonSerializationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonValidator extends HandlerDecorator {

    public static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(JsonValidator.class);

    /**
     * Reads every byte of the raw body and decodes it with charset, or with UTF-8 when charset is
     * null, then builds a JSONObject from the text; a body of {"a":1} becomes a JSONObject with
     * key a.
     */
    public static HttpResponse2 parseJson(HttpResponse2 response, String charset) throws JsonSerializationException {
        if (response.getRawBody() == null) {
            throw new JsonSerializationException("The original object was null", null);
        }
        ByteArrayInputStream bIn = new ByteArrayInputStream(response.getRawBody());

        // Declared outside the try so the catch can attach it; it is still null if decoding itself
        // failed, for example with an unknown charset name, which surfaces as an IOException.
        String payload = null;

        try {
            payload = new String(org.apache.commons.io.IOUtils.toByteArray(bIn), charset != null ? charset : "UTF-8");
            response.setParsedBody(new JSONObject(payload));
            return response;
        } catch (RuntimeException | IOException | JSONException initialException) {
            LOG.error("Cannot deserialize JSON object", initialException);
            throw new JsonSerializationException(initialException, payload);
        }
    }

    protected JsonValidator(Transport delegate) {
        super(delegate);
    }

    @Override
    public HttpResponse2 get(HttpRequest2 request) throws InvalidResponseException, WrappedHttpException, TransportException, HttpStatusException, SerializationException, IOException {
        HttpResponse2 response = super.get(request);
        // Parsing runs only after the delegate returns, so any exception from the delegate passes
        // through with no parsing attempted.
        if (request.options == null || request.options.useOfflineResources) {
            parseJson(response, null);
        }
        return response;
    }

    @Override
    public HttpResponse2 post(HttpRequest2 request) throws TransportException, WrappedHttpException, InvalidResponseException, HttpStatusException, SerializationException, IOException {
        HttpResponse2 response = super.post(request);
        if (request.options == null || request.options.useOfflineResources) {
            parseJson(response, null);
        }
        return response;
    }
}
