/*
 * Kryo serializer that stores a Bitmap as a length-prefixed PNG. It writes the compressed byte
 * count and then the bytes, and reads them back through BitmapFactory.
 */
package app.serial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.ByteArrayOutputStream;

public class BitmapSerializer extends Serializer  {

    public Bitmap readBitmap(Input in) {
        int len = in.readInt();
        byte[] bytes = in.readBytes(len);
        // decodeByteArray returns null when the bytes cannot be decoded, so read can yield null.
        return BitmapFactory.decodeByteArray(bytes,0,bytes.length);
    }

    public void writeBitmap(Output out, Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument does not change the output. The pixels survive
        // a round trip, but the decoded Bitmap is a new object.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    @Override
    public Object read(Kryo kryo, Input in, Class type) {
        return readBitmap(in);
    }

    @Override
    public void write(Kryo kryo, Output out, Object object) {
        writeBitmap(out, (Bitmap)object);
    }
}
