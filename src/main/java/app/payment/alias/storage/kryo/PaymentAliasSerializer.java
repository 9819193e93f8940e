/*
 * Kryo serializer for the base PaymentAlias, writing type, alias and companyId as strings. Reading
 * version 1 yields a null companyId; version 2 or later reads it third.
 */
package app.payment.alias.storage.kryo;

import app.payment.alias.model.PaymentAlias;
import app.serial.AbstractModelSerializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class PaymentAliasSerializer extends AbstractModelSerializer {

    @Override
    public Object readModel(Kryo kryo, Input input, Class aClass, int version) {
        return readAlias(input, version);
    }

    @Override
    public void writeModel(Kryo kryo, Output output, Object o) {
        writeAlias(output, (PaymentAlias) o);
    }

    public PaymentAlias readAlias(Input input, int version) {
        PaymentAlias pa = null;
        // Version 0 or below reads nothing and returns null.
        if (version >= 1) {
            String type = input.readString();
            String alias = input.readString();
            // Constructor order is type, companyId, alias, unlike the field order in the stream.
            pa = new PaymentAlias(type, null, alias);
        }
        if (version >= 2) {
            String companyId = input.readString();
            // Final fields force a new object to attach companyId.
            pa = new PaymentAlias(pa.type, companyId, pa.alias);
        }
        return pa;
    }

    public void writeAlias(Output output, PaymentAlias pa) {
        output.writeString(pa.type);
        output.writeString(pa.alias);
        output.writeString(pa.companyId);
    }
}
