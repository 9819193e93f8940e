/*
 * Serialization failure with neither message nor payload, which only subclasses or this package
 * can construct.
 */
package app.serial.codec;

import app.serial2.SerializationException;

public class CodecException extends SerializationException {

    protected CodecException() {
        super((String) null, (Object) null);
    }

}
