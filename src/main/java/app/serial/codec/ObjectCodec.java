/*
 * Abstract codec: serialize collects the output of serializeTo in memory and returns it as bytes,
 * while deserialize reads an object back from a stream.
 */
package app.serial.codec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ObjectCodec {
    /**
     * Sets only the starting capacity of the buffer in serialize; larger output still makes the
     * buffer grow.
     */
    public int bufferSize = 2048;

    public abstract void serializeTo(OutputStream outputStream, Object serializable) throws CodecException;

    public byte[] serialize(Object serializable) throws CodecException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
        serializeTo(out, serializable);
        byte[] result = out.toByteArray();
        return result;
    }

    public abstract Object deserialize(InputStream stream) throws CodecException;
}
