/*
 * Kryo-backed object codec that reads or writes one class-tagged object graph per stream. It
 * closes the stream afterwards, so callers hand the stream over. Each thread builds its own Kryo
 * instance on first use, because a Kryo instance is not thread-safe. Every instance gets the same
 * custom serializers and fixed registration ids.
 */
package app.serial;

import android.graphics.Bitmap;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import app.billing.model.DetailedPurchase;
import app.billing.store.PurchaseSerializer;
import app.billing.model.Subscription;
import app.billing.store.SubscriptionSerializer;
import app.customer.model.Customer;
import app.customer.model.CustomerContact;
import app.customer.model.CustomerRecord;
import app.customer.serializer.CustomerContactSerializer;
import app.customer.serializer.CustomerRecordSerializer;
import app.customer.serializer.CustomerSerializer;
import app.payment.alias.model.PaymentAlias;
import app.payment.alias.model.PaymentAliasDetailed;
import app.payment.alias.model.PaymentAliasExtended;
import app.payment.alias.storage.kryo.PaymentAliasDetailedSerializer;
import app.payment.alias.storage.kryo.PaymentAliasExtendedSerializer;
import app.payment.alias.storage.kryo.PaymentAliasSerializer;
import app.serial.codec.CodecException;
import app.serial.codec.ObjectCodec;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;

public final class KryoStreamCodec extends ObjectCodec {

    public Logger log = LoggerFactory.getLogger(KryoStreamCodec.class);

    /**
     * initialValue runs once per thread. Because every thread configures Kryo identically, data
     * written on one thread reads back on any other.
     */
    public final ThreadLocal<Kryo> kryoHolder = new ThreadLocal<Kryo>() {
        @Override public Kryo initialValue() {
            Kryo kryo = new Kryo();
            kryo.setAsmEnabled(true);
            // With registration required, writing a class not registered below throws instead of
            // falling back to class names. Every stored type, including nested field types, must
            // be listed here.
            kryo.setRegistrationRequired(true);
            // Kryo uses the first added default serializer whose type is the class or one of its
            // supertypes. The order of these lines therefore matters for related types.
            kryo.addDefaultSerializer(Date.class, new DateSerializer());
            kryo.addDefaultSerializer(PaymentAliasExtended.class, new PaymentAliasExtendedSerializer());
            kryo.addDefaultSerializer(PaymentAliasDetailed.class, new PaymentAliasDetailedSerializer());
            kryo.addDefaultSerializer(PaymentAlias.class, new PaymentAliasSerializer());
            kryo.addDefaultSerializer(DetailedPurchase.class, new PurchaseSerializer());
            kryo.addDefaultSerializer(CustomerContact.class, new CustomerContactSerializer());
            kryo.addDefaultSerializer(Customer.class, new CustomerSerializer());
            kryo.addDefaultSerializer(Subscription.class, new SubscriptionSerializer());
            kryo.addDefaultSerializer(CustomerRecord.class, new CustomerRecordSerializer());
            kryo.addDefaultSerializer(Bitmap.class, new BitmapSerializer());
            // The ids, not class names, are written into the stream. Changing an id, or giving it
            // to another class, makes data already stored unreadable.
            kryo.register(HashMap.class,10);
            kryo.register(TreeMap.class,11);
            kryo.register(LinkedHashMap.class,12);
            kryo.register(ArrayList.class,13);
            kryo.register(Date.class,14);
            kryo.register(PaymentAliasExtended.class,30);
            kryo.register(PaymentAliasDetailed.class,31);
            kryo.register(PaymentAlias.class,32);
            kryo.register(DetailedPurchase.class,39);
            kryo.register(CustomerContact.class,40);
            kryo.register(Customer.class,41);
            kryo.register(Subscription.class,42);
            kryo.register(CustomerRecord.class,43);
            kryo.register(Bitmap.class,44);
            return kryo;
        }
    };

    @Override
    public Object deserialize(InputStream stream) throws CodecException {
        // in stays null if building the Input throws, and the finally block checks for that.
        Input in = null;
        try {
            in = new Input(stream, bufferSize);
            // readClassAndObject reads the registration id first, so it returns whichever
            // registered type was written, including null.
            return kryoHolder.get().readClassAndObject(in);
        } finally {
            // close underlying stream ..
            IOUtils.closeQuietly(stream);
            // .. then the Kryo input, ignoring failures
            if (in != null) {
                try {
                    ((Closeable) in).close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void serializeTo(OutputStream stream, Object object) throws CodecException {
        Output out = null;
        try {
            out = new Output(stream, bufferSize);
            // writeClassAndObject writes the registration id before the object, which is what
            // readClassAndObject in deserialize expects.
            kryoHolder.get().writeClassAndObject(out, object);
            // flush pushes the buffered bytes into the stream. If the write throws, it is skipped,
            // but the finally block still closes both the Output and the stream.
            out.flush();
        } finally {
            // close the Kryo output quietly ..
            IOUtils.closeQuietly(out);
            // .. then the underlying stream, ignoring failures
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
