/*
 * JSON failure that carries either a cause with the payload involved, or a message.
 */
package app.serial.json;

import app.serial2.SerializationException;

public class JsonSerializationException extends SerializationException {

    public JsonSerializationException(Throwable cause, Object payload) {
        super(cause, payload);
    }

    public JsonSerializationException(String message, Object payload) {
        super(message, null);
    }
}
