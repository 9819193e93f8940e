/*
 * Feeds hand-written Kryo byte layouts of older versions to the customer record and customer
 * serializers and checks the objects they build. Each layout lambda writes fields in order into an
 * Output. The read helper turns those bytes into an Input and calls the serializer directly. The
 * write order in a lambda is therefore exactly the field order the serializer must expect for that
 * leading layout number.
 */
package app.customer.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Date;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.customer.model.Customer;
import app.customer.model.CustomerContact;
import app.customer.model.CustomerRecord;
import app.resource.ArticleType;
import app.serial.AbstractModelSerializer;
import app.serial.KryoStreamCodec;

/** Records that older app versions stored read back with the flags their layout had. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomerSerializersTest {

    /**
     * The same Kryo instance writes the nested objects and is handed to the serializer to read
     * them back.
     */
    private final Kryo kryo = new KryoStreamCodec().kryoHolder.get();
    private final Customer customer = new Customer("Anna", "Muster", Customer.Gender.FEMALE, new Date(0),
            Customer.AgeGroup.ADULT, "c", new CustomerContact("Rheinweg", "7", "CH", "4051", "Basel"), ArticleType.JOB, null);

    @Test
    public void olderRecordLayoutsReadWithTheirFlags() {
        // Layout 2: an address flag between marketing and active gives the customer version.
        CustomerRecord two = (CustomerRecord) read(new CustomerRecordSerializer(), out -> {
            // In order: layout number, note, label, then marketing, the address flag and active.
            out.writeInt(2);
            out.writeString("photo");
            out.writeString("anna@example.org");
            out.writeBoolean(true);
            out.writeBoolean(true);
            out.writeBoolean(false);
            kryo.writeObject(out, customer);
        });
        assertEquals("photo|anna@example.org|2", two.note + "|" + two.label + "|" + two.version);
        assertTrue(two.marketing);
        // Active was written false, and this layout has no verified slot, so both read false.
        assertFalse(two.active || two.verified);
        assertEquals(customer, two.customer);
        // Layout 4: a scan flag after the customer, then the stored customer version and verified.
        CustomerRecord four = (CustomerRecord) read(new CustomerRecordSerializer(), out -> {
            out.writeInt(4);
            // Kryo writes null strings with a marker, so null note and label still keep the later
            // fields aligned.
            out.writeString(null);
            out.writeString(null);
            out.writeBoolean(false);
            out.writeBoolean(true);
            kryo.writeObject(out, customer);
            out.writeBoolean(true);
            out.writeInt(1);
            out.writeBoolean(true);
        });
        // The version comes from the stored int 1, not from the layout number 4.
        assertEquals(1, four.version);
        assertTrue(four.active && four.verified);
        // The document type comes from the serialized customer fixture.
        assertEquals(ArticleType.JOB, four.customer.documentType);
    }

    @Test
    public void olderCustomerLayoutsHaveNoOrAPlainDocument() {
        // Layout 1 has no document; layout 2 a document type (IV, JOB, anything else none) but no expiry.
        for (String type : new String[]{null, "IV", "GA"}) {
            Customer read = (Customer) read(new CustomerSerializer(), out -> {
                out.writeInt(type == null ? 1 : 2);
                // First and last name, a third string this layout stores, then gender and age
                // group as enum names.
                for (String text : new String[]{"Anna", "Muster", "none", "MALE", "SENIOR"}) {
                    out.writeString(text);
                }
                kryo.writeObject(out, customer.contact);
                kryo.writeObject(out, customer.birthDate);
                if (type != null) {
                    out.writeString(type);
                }
            });
            assertEquals(Customer.Gender.MALE, read.gender);
            assertEquals(Customer.AgeGroup.SENIOR, read.ageGroup);
            assertEquals("IV".equals(type) ? ArticleType.IV : ArticleType.NONE, read.documentType);
            // Neither layout stores an expiry, so it stays null.
            assertNull(read.documentExpiry);
        }
    }

    private Object read(AbstractModelSerializer serializer, Consumer<Output> layout) {
        // The buffer starts at 256 bytes, and a maximum of -1 lets it grow without limit, so a
        // longer layout still fits.
        Output out = new Output(256, -1);
        layout.accept(out);
        // toBytes takes only the bytes written so far, so the Input ends where the layout ends.
        return serializer.read(kryo, new Input(out.toBytes()), null);
    }
}
