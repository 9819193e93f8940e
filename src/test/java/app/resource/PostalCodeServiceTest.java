/*
 * Checks PostalCodeService's parsing of postal-code JSON, and its company lookups by city, postal
 * code or both, and by exact postal code.
 */
package app.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.dravitor.mobile.android.service.data.model.PostalCodeModel;
import ch.dravitor.mobile.android.service.data.model.TransportCompany;

import java.util.List;

import org.junit.Test;

public class PostalCodeServiceTest {

    /**
     * No transport or executor, since only parse and the lookups run.
     */
    private final PostalCodeService service = new PostalCodeService("http://localhost/zip", null, null);

    /**
     * XYZ is not a known TransportCompany, which makes Bern a place served by no known company.
     */
    private final List<PostalCodeModel> codes = service.parse("["
            + "{\"agency\":\"BVB\",\"postalCode\":4051,\"city\":\"Basel\"},"
            + "{\"agency\":\"BLT\",\"postalCode\":4102,\"city\":\"Binningen\"},"
            + "{\"agency\":\"XYZ\",\"postalCode\":3000,\"city\":\"Bern\"}]");

    @Test
    public void parsesEveryEntryInOrder() {
        // Entries keep their input order, and toString joins the postal code and the city with a
        // space.
        assertEquals(3, codes.size());
        assertEquals("4102 Binningen", codes.get(1).toString());
        assertEquals("BLT", codes.get(1).getCompany());
    }

    @Test
    public void findsTheCompanyByCityPostalCodeOrBothIgnoringCase() {
        // The query may be a city in any case, a postal code, or both in either order. "Zürich"
        // matches no entry and returns null.
        assertEquals(TransportCompany.BVB, service.findCompany(codes, "BASEL"));
        assertEquals(TransportCompany.BLT, service.findCompany(codes, "4102"));
        assertEquals(TransportCompany.BLT, service.findCompany(codes, "binningen 4102"));
        assertEquals(TransportCompany.BVB, service.findCompany(codes, "4051 Basel"));
        assertNull(service.findCompany(codes, "Zürich"));
        // a place served by no known company
        assertNull(service.findCompany(codes, "Bern"));

        // The postal code lookup matches exactly: "04051" finds nothing, so the leading zero is
        // not dropped as it would be if the code were read as a number.
        assertEquals(TransportCompany.BVB, service.findCompanyByPostalCode(codes, "4051"));
        assertNull(service.findCompanyByPostalCode(codes, "04051"));
    }
}
