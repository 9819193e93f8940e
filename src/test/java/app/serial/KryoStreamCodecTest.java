/*
 * Runs a map shaped like the app's stored data through one codec's serialize and deserialize, then
 * checks that each model reads back equal, field by field. The map holds a customer record, a
 * purchase list and an insertion-ordered map of payment aliases of three classes. The Robolectric
 * runner with the framework Application provides Android classes without starting the app's own
 * application.
 */
package app.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.billing.model.DetailedPurchase;
import app.billing.model.Subscription;
import app.customer.model.Customer;
import app.customer.model.CustomerContact;
import app.customer.model.CustomerRecord;
import app.payment.alias.model.PaymentAlias;
import app.payment.alias.model.PaymentAliasDetailed;
import app.payment.alias.model.PaymentAliasExtended;
import app.resource.ArticleType;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KryoStreamCodecTest {

    @Test
    @SuppressWarnings("unchecked")
    public void storedModelsReadBackUnchanged() throws Exception {
        // Every field checked after the round trip is set here, so a field the codec drops shows
        // up as a mismatch.
        Customer customer = new Customer("Anna", "Muster", Customer.Gender.FEMALE, new Date(315532800000L),
                Customer.AgeGroup.SENIOR, null, new CustomerContact("Hauptstrasse", "12", "CH", "4051", "Basel"),
                ArticleType.IV, new Date(1893456000000L));
        // The first argument is "order-1"; the round trip is later expected to give a null orderId
        // while the purchase still compares equal.
        DetailedPurchase purchase = new DetailedPurchase("order-1", 630f, 1600000000000L,
                new Subscription(Subscription.Period.ANNUAL, Subscription.Slot.SECOND, new Date(1600000000000L),
                        new Date(1631536000000L)), customer, "sig", "sku-1", true, false, true, "CHF", "payload");
        // A LinkedHashMap fixes the key order as a1, a2, a3, so the test can check that the order
        // survives reading.
        LinkedHashMap<String, PaymentAlias> aliases = new LinkedHashMap<>();
        // The three aliases are a subclass, another subclass and the base class, so the codec must
        // restore each concrete class and not just the declared PaymentAlias type.
        aliases.put("a1", new PaymentAliasExtended("VIS", "a1", "4242 xxxx", 1, 2, "12/30", "merchant-1"));
        aliases.put("a2", new PaymentAliasDetailed("PFC", "a2", "PostFinance", "merchant-2"));
        aliases.put("a3", new PaymentAlias("TWI", "merchant-3", "a3"));
        HashMap<String, Object> stored = new HashMap<>();
        stored.put("customer", new CustomerRecord(customer, true, "note", 3, "anna@example.invalid", true, true));
        // The singleton list is copied into an ArrayList, so the stored list is an ordinary
        // mutable list and not the immutable singleton type.
        stored.put("purchases", new ArrayList<>(Collections.singletonList(purchase)));
        stored.put("aliasesData", aliases);

        // The same codec instance writes the bytes and reads them back.
        KryoStreamCodec codec = new KryoStreamCodec();
        // deserialize returns Object, so the cast is unchecked, which is why the method suppresses
        // that warning.
        Map<String, Object> read = (Map<String, Object>) codec.deserialize(
                new ByteArrayInputStream(codec.serialize(stored)));

        CustomerRecord record = (CustomerRecord) read.get("customer");
        assertEquals(customer, record.customer);
        assertEquals(Customer.AgeGroup.SENIOR, record.customer.ageGroup);
        assertEquals(ArticleType.IV, record.customer.documentType);
        assertEquals(new Date(1893456000000L), record.customer.documentExpiry);
        // No value the test passes is the string "none", so this value comes from Customer or the
        // codec, not from the test's data.
        assertEquals("none", record.customer.comment);
        // The three flags were all passed as true to CustomerRecord.
        assertTrue(record.active && record.marketing && record.verified);
        assertEquals(3, record.version);
        assertEquals("anna@example.invalid", record.label);

        DetailedPurchase back = ((List<DetailedPurchase>) read.get("purchases")).get(0);
        assertEquals(purchase, back);
        // A delta of 0 requires the float price to come back exactly.
        assertEquals(630f, back.price, 0f);
        assertEquals(1600000000000L, back.purchaseTime);
        assertEquals("payload", back.developerPayload);
        // orderId is expected to be null after reading, even though the purchase equals the
        // original.
        assertNull(back.orderId);

        Map<String, PaymentAlias> aliasesBack = (Map<String, PaymentAlias>) read.get("aliasesData");
        assertEquals(new ArrayList<>(aliases.keySet()), new ArrayList<>(aliasesBack.keySet()));
        PaymentAliasExtended card = (PaymentAliasExtended) aliasesBack.get("a1");
        // The fields are joined into one string, so a single failed assertion shows every field
        // that differs.
        assertEquals("4242 xxxx|1|2|12/30|merchant-1", card.detail + "|" + card.rank + "|" + card.position + "|"
                + card.extra + "|" + card.companyId);
        // getDetail is called through the base type, so this checks that the restored object
        // dispatches to its subclass.
        assertEquals("PostFinance|merchant-2", aliasesBack.get("a2").getDetail() + "|" + aliasesBack.get("a2").companyId);
        // An exact class check ensures the plain alias is not widened into one of its subclasses
        // on reading.
        assertEquals(PaymentAlias.class, aliasesBack.get("a3").getClass());
        assertEquals("TWI|merchant-3", aliasesBack.get("a3").type + "|" + aliasesBack.get("a3").companyId);
    }
}
