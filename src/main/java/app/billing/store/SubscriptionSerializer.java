/*
 * Kryo serializer for Subscription. It writes the slot and cycle enum names as strings, then the
 * start and end dates through Kryo. readSubscription reads in exactly that order and rebuilds the
 * object through the four-argument constructor, ignoring the version.
 */
package app.billing.store;

import app.billing.model.Subscription;

import app.serial.AbstractModelSerializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Date;

public class SubscriptionSerializer extends AbstractModelSerializer {


    @Override
    public Object readModel(Kryo kryo, Input input, Class aClass, int version) {
        return readSubscription(kryo, input);
    }

    @Override
    public void writeModel(Kryo kryo, Output output, Object o) {
        Subscription object = (Subscription) o;
        // Stored names are resolved with valueOf on read, so renaming an enum constant makes older
        // data throw IllegalArgumentException. A null slot or cycle throws here on write.
        output.writeString(object.slot.name());
        output.writeString(object.cycle.name());
        kryo.writeObject(output, object.startDate);
        kryo.writeObject(output, object.endDate);
    }

    public Subscription readSubscription(Kryo kryo, Input input) {
        // Slot must be read before period to match the write order. Swapping them would hand a
        // slot name to Period.valueOf.
        Subscription.Slot slot = Subscription.Slot.valueOf(input.readString());
        Subscription.Period period = Subscription.Period.valueOf(input.readString());
        Date start = kryo.readObject(input, Date.class);
        Date end = kryo.readObject(input, Date.class);
        return new Subscription(period, slot, start, end);
    }
}
