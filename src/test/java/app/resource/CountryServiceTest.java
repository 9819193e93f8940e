/*
 * Checks country lookup in CountryService: by alpha-2 code in a parsed list, by index in the
 * service's cache, and the Switzerland test for a customer. The index lookup and isSwitzerland
 * read service.cache, so those tests fill it first.
 */
package app.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.customer.model.Customer;
import ch.dravitor.mobile.android.service.data.model.CountryModel;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CountryServiceTest {

    /**
     * Built with no transport or executor, since only parse and lookups are used here.
     */
    private final CountryService service = new CountryService("http://localhost/countries", null, null);

    /**
     * Germany comes first and Switzerland second, which gives CH index 1 below.
     */
    private final List<CountryModel> countries = service.parse("["
            + "{\"alpha2\":\"DE\",\"englishShortName\":\"Germany\",\"germanShortName\":\"Deutschland\",\"frenchShortName\":\"Allemagne\"},"
            + "{\"alpha2\":\"CH\",\"englishShortName\":\"Switzerland\",\"germanShortName\":\"Schweiz\",\"frenchShortName\":\"Suisse\"}]");

    private static Customer livingIn(String country) {
        Customer customer = new Customer();
        // the contact's phone field holds the country
        customer.contact.phone = country;
        return customer;
    }

    @Test
    public void findsCountriesByCodeAndFallsBackOnlyWithoutAList() {
        assertEquals("Schweiz", service.findCountry(countries, "CH").getTrilingualText().getDe());
        assertNull(service.findCountry(countries, "FR"));
        assertEquals("FR", service.findCountry(Collections.<CountryModel>emptyList(), "FR").getTrilingualText().getEn());

        // indexOfCountry searches the cache, matching by code only, because the probes carry no
        // names. It returns -1 for a code not in the list.
        service.cache.set(countries);
        assertEquals(1, service.indexOfCountry(new CountryModel("CH", null)));
        assertEquals(-1, service.indexOfCountry(new CountryModel("IT", null)));
    }

    @Test
    public void switzerlandIsRecognisedByCodeOrByNameInAnyLanguage() {
        // The cache has to be set, because a name such as "Suisse" is matched against the cached
        // countries' names in each language, not only against the code.
        service.cache.set(countries);
        assertTrue(service.isSwitzerland(livingIn("CH")));
        assertTrue(service.isSwitzerland(livingIn("Suisse")));
        assertFalse(service.isSwitzerland(livingIn("Deutschland")));
    }
}
