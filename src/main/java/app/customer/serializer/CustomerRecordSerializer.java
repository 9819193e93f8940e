/*
 * Writes a CustomerRecord in its current layout and reads records written under several layout
 * versions. The nested Customer is written and read through Kryo, which picks the serializer for
 * its class.
 */
package app.customer.serializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import app.customer.model.Customer;
import app.customer.model.CustomerRecord;
import app.serial.AbstractModelSerializer;

public class CustomerRecordSerializer extends AbstractModelSerializer{
    @Override
    public Object readModel(Kryo kryo, Input input, Class aClass, int version) {
        return readSettings(kryo, input, version);
    }

    @Override
    public void writeModel(Kryo kryo, Output output, Object o) {
        CustomerRecord customerRecord = (CustomerRecord) o;
        output.writeString(customerRecord.note);
        output.writeString(customerRecord.label);
        output.writeBoolean(customerRecord.marketing);
        output.writeBoolean(customerRecord.active);
        kryo.writeObject(output, customerRecord.customer);
        output.writeInt(customerRecord.version);
        output.writeBoolean(customerRecord.verified);
    }

    /**
     * Reads by layout version. For version 2 it reads note, label, marketing, a hasAddress flag,
     * active and customer; the record version becomes 2 if hasAddress is true, else 0, and
     * verified stays false. For version 4 it reads note, label, marketing, active, customer, an
     * extra flag, the record version as an int, and then verified.
     */
    public CustomerRecord readSettings(Kryo kryo, Input input, int version) {
        String note = input.readString();
        String label = input.readString();
        boolean marketingPerm = input.readBoolean();
        boolean hasAddress = false;
        if (version < 3) {
            hasAddress = input.readBoolean();
        }
        boolean active = input.readBoolean();
        final Customer customer = kryo.readObject(input, Customer.class);
        // Before layout version 3, the record version comes only from hasAddress. From version 3
        // on, the stored int read below replaces it.
        int customerVersion = hasAddress ? 2 : 0;

        // versions 3 and 4 carry an extra flag that is read and ignored
        if (version == 3 || version == 4) {
            boolean hasScanData = input.readBoolean();
        }

        if (version >= 3) {
            customerVersion = input.readInt();
        }

        boolean isVerified = false;
        if (version >= 4) {
            isVerified = input.readBoolean();
        }

        return new CustomerRecord(customer, active, note, customerVersion, label, marketingPerm, isVerified);
    }
}
