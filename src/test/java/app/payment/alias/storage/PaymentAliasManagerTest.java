/*
 * Stores two card aliases through the app's PaymentAliasManager and follows the U_ABO default, the
 * stored order and the emptiness checks as each alias is removed.
 */
package app.payment.alias.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Test;

import app.core.ProductType;
import app.payment.alias.model.PaymentAliasExtended;
import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.AppTestBase;

/** The saved payment methods: which is the default, and what removing one leaves. */
public class PaymentAliasManagerTest extends AppTestBase {

    /**
     * Only the alias differs between the cards; brand code, mask and expiry are the same for all.
     */
    private static PaymentAliasExtended card(String alias) {
        return new PaymentAliasExtended("VIS", alias, "424242xxxxxx4242", 2030, 12, null, "");
    }

    @Test
    public void theFirstSavedCardIsTheDefaultUntilItIsRemoved() throws Exception {
        PaymentAliasManager aliases = App.getComponent().getPaymentMethodStorage();
        assertFalse(aliases.hasAliases(ProductType.U_ABO));
        aliases.storeAlias(card("A-1"));
        aliases.storeAlias(card("A-2"));
        // The first stored alias becomes the default, and storing a second does not replace it.
        assertEquals("A-1", aliases.getDefaultAlias(ProductType.U_ABO));
        // The stored map keeps insertion order: A-1, then A-2.
        assertEquals(Arrays.asList("A-1", "A-2"), new ArrayList<>(aliases.loadAliasData().aliases.keySet()));

        aliases.removeAlias("A-1");
        // Removing the default leaves no default at all; the remaining A-2 is not promoted.
        assertNull(aliases.getDefaultAlias(ProductType.U_ABO));
        assertTrue(aliases.hasAliases(ProductType.U_ABO));
        aliases.removeAlias("A-2");
        assertFalse(aliases.hasAliases(ProductType.U_ABO));
        // After the last removal the stored data itself is empty, not only the U_ABO view of it.
        assertTrue(aliases.loadAliasData().aliases.isEmpty());
    }
}
