/*
 * Checked serialization failure that keeps the data being processed as payload, set once at
 * construction and possibly null.
 */
package app.serial2;

public abstract class SerializationException extends Exception {

    public final Object payload;

    public SerializationException(String message, Object payload) {
        super(message);
        this.payload = payload;
    }

    public SerializationException(Throwable cause, Object payload) {
        super(cause);
        this.payload = payload;
    }

}
