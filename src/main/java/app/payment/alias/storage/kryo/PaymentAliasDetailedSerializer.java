/*
 * Kryo serializer for PaymentAliasDetailed that writes type, alias, detail and companyId as
 * strings in that order. Reading is versioned: version 1 data lacks companyId, which is then null,
 * and version 2 or later reads it as the fourth string.
 */
package app.payment.alias.storage.kryo;

import app.payment.alias.model.PaymentAliasDetailed;
import app.serial.AbstractModelSerializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class PaymentAliasDetailedSerializer extends AbstractModelSerializer {

    @Override
    public Object readModel(Kryo kryo, Input input, Class aClass, int version) {
        return readDetailedAlias(input, version);
    }

    @Override
    public void writeModel(Kryo kryo, Output output, Object o) {
        writeDetailedAlias(output, (PaymentAliasDetailed) o);
    }

    public PaymentAliasDetailed readDetailedAlias(Input input, int version) {
        PaymentAliasDetailed pa = null;
        // Version 0 or below reads nothing and returns null.
        if (version >= 1) {
            String type = input.readString();
            String alias = input.readString();
            String detail = input.readString();
            pa = new PaymentAliasDetailed(type, alias, detail, null);
        }
        // Fields are final, so the object is rebuilt with companyId; version 2 implies the block
        // above ran, so pa is set.
        if (version >= 2) {
            String companyId = input.readString();
            pa = new PaymentAliasDetailed(pa.type, pa.alias, pa.detail, companyId);
        }
        return pa;
    }

    public void writeDetailedAlias(Output output, PaymentAliasDetailed pa) {
        output.writeString(pa.type);
        output.writeString(pa.alias);
        output.writeString(pa.detail);
        output.writeString(pa.companyId);
    }
}
