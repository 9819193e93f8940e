/*
 * Kryo serializer for PaymentAliasExtended: type, alias, detail, two ints, extra, then companyId.
 * Version 1 data stops before companyId, leaving it null; version 2 or later reads it as the last
 * string. The write order must match the read order exactly.
 */
package app.payment.alias.storage.kryo;

import app.payment.alias.model.PaymentAliasExtended;
import app.serial.AbstractModelSerializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class PaymentAliasExtendedSerializer extends AbstractModelSerializer {

    @Override
    public Object readModel(Kryo kryo, Input input, Class aClass, int version) {
        return readExtendedAlias(input, version);
    }

    @Override
    public void writeModel(Kryo kryo, Output output, Object o) {
        writeExtendedAlias(output, (PaymentAliasExtended) o);
    }

    public PaymentAliasExtended readExtendedAlias(Input input, int version) {
        PaymentAliasExtended pa = null;
        // Below version 1 nothing is read and null is returned.
        if (version >= 1) {
            String type = input.readString();
            String alias = input.readString();
            String detail = input.readString();
            // The two ints sit between strings, so reordering either side shifts every later
            // field.
            int rank = input.readInt();
            int position = input.readInt();
            String extra = input.readString();
            pa = new PaymentAliasExtended(type, alias, detail, rank, position, extra, null);
        }
        if (version >= 2) {
            String companyId = input.readString();
            // Fields are final, so a new object is built with companyId added.
            pa = new PaymentAliasExtended(pa.type, pa.alias, pa.detail,
                    pa.rank, pa.position, pa.extra, companyId);
        }
        return pa;
    }

    public void writeExtendedAlias(Output output, PaymentAliasExtended pa) {
        output.writeString(pa.type);
        output.writeString(pa.alias);
        output.writeString(pa.detail);
        output.writeInt(pa.rank);
        output.writeInt(pa.position);
        output.writeString(pa.extra);
        output.writeString(pa.companyId);
    }
}
