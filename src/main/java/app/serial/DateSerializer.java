/*
 * Kryo serializer for java.util.Date. It stores the epoch-millisecond value as a variable-length
 * long and copies a Date by cloning it.
 */
package app.serial;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Date;

public class DateSerializer extends Serializer  {

    public Date copyDate(Date original) {
        return (Date) original.clone();
    }

    public Date readDate(Input in) {
        try {
            return new Date(in.readLong(true));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void writeDate(Output out, Date date) {
        // The true flag selects Kryo's varint encoding optimized for positive values. readDate
        // uses the same flag; a mismatch would misread the value. Dates before 1970 take the
        // longest form.
        out.writeLong(date.getTime(),true);
    }

    @Override
    public Object copy(Kryo kryo, Object original) {
        return copyDate((Date) original);
    }

    @Override
    public Object read(Kryo kryo, Input in, Class type) {
        return readDate(in);
    }

    @Override
    public void write(Kryo kryo, Output out, Object object) {
        writeDate(out, (Date)object);
    }
}
