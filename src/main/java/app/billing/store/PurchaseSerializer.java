/*
 * Kryo serializer for DetailedPurchase. writeModel and readPurchase must keep the same field
 * order: autoRenew, sku, payload, signature, price, time, cancelled, trial, currency,
 * subscription, customer. The version passed in by AbstractModelSerializer selects compatibility
 * reads for older data. The order id is never written.
 */
package app.billing.store;

import android.graphics.Bitmap;

import app.billing.model.DetailedPurchase;
import app.billing.model.Subscription;

import app.customer.model.Customer;

import app.serial.AbstractModelSerializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class PurchaseSerializer extends AbstractModelSerializer {


    @Override
    public Object readModel(Kryo kryo, Input input, Class aClass, int version) {
        return readPurchase(kryo, input, version);
    }

    @Override
    public void writeModel(Kryo kryo, Output output, Object o) {
        // Any object other than a DetailedPurchase fails this cast with ClassCastException.
        DetailedPurchase object = (DetailedPurchase) o;

        output.writeBoolean(object.autoRenew);

        output.writeString(object.sku);
        output.writeString(object.developerPayload);
        output.writeString(object.signature);

        output.writeFloat(object.price);
        output.writeLong(object.purchaseTime);

        output.writeBoolean(object.cancelled);
        output.writeBoolean(object.trial);

        output.writeString(object.currency);

        // The nested objects are delegated to Kryo after all primitive fields, matching the read
        // order in readPurchase.
        kryo.writeObject(output, object.subscription);
        kryo.writeObject(output, object.details);
    }

    public DetailedPurchase readPurchase(Kryo kryo, Input input, int version) {

        // Each read must mirror writeModel step for step, because the stream carries no field
        // names.
        final boolean autoRenew = input.readBoolean();

        final String sku = input.readString();
        final String developerPayload = input.readString();
        final String signature = input.readString();

        final float price = input.readFloat();
        final long purchaseTime = input.readLong();

        // up to version 3 the flag was stored inverted
        final boolean canceled = version <= 3 ? !input.readBoolean() : input.readBoolean();
        final boolean trial = input.readBoolean();

        final String currency = input.readString();


        final Subscription subscription = kryo.readObject(input, Subscription.class);
        final Customer customer = kryo.readObject(input, Customer.class);


        // version 2 stored an extra bitmap, read and dropped
        if (version == 2)
            kryo.readObjectOrNull(input, Bitmap.class);

        // The order id is not in the stream, so every restored purchase has a null order id.
        DetailedPurchase object = new DetailedPurchase(
                null,
                price,
                purchaseTime,
                subscription,
                customer,
                signature,
                sku,
                autoRenew,
                trial,
                canceled,
                currency,
                developerPayload);


        return object;
    }
}
