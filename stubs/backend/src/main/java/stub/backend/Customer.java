// Stand-in for the transport company's backend (which can't be had here), for tests and the README's
// start command: one customer as that backend keeps it in memory. Tests may set the public fields
// (identification codes, QR ids, document type) on a customer made by BackendStub.addCustomer.
package stub.backend;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Customer {

    /** Phone number of the paired devices that act for this customer; null until identified. */
    public String phone;
    public String firstName;
    public String lastName;
    /** "MALE" or "FEMALE". */
    public String gender;
    public Date birthDate;

    public String street = "";
    public String number = "";
    public int zip;
    public String city;
    public String country = "CH";
    public boolean addressVerified;

    public String email;
    public boolean emailVerified;
    public boolean emailEnabled;
    String emailToken;

    /** Identification codes, one per service type (identifyByEsr, Tnw, Sbb, Email). */
    public String esrRefNo;
    public String tnwId;
    public String sbbCustomerNo;

    /** The pair the customer's QR code carries (identifyByQrCode). */
    public String muaUuid;
    public String qrToken;

    /** "IV" or "JOB" when the customer holds such a document, else null. */
    public String articleType;
    public Date articleTypeExpiry;

    /** 0 no photo, 1 photo under review, 2 photo verified. */
    public int photoState;
    public String photo;
    public String idPhoto;
    public String idPhotoBack;

    /** Saved payment alias (confirmOrder, registration). */
    public String paymentAlias;

    /** Paid orders (tickets), oldest first. */
    public final List<Order> orders = new ArrayList<>();

    /** Counts ticket changes; synchronize reports it as the watermark. */
    public int watermark = 1;

    Customer copyPersonalData() {
        Customer c = new Customer();
        c.phone = phone;
        c.firstName = firstName;
        c.lastName = lastName;
        c.gender = gender;
        c.birthDate = birthDate;
        c.street = street;
        c.number = number;
        c.zip = zip;
        c.city = city;
        c.country = country;
        c.addressVerified = addressVerified;
        return c;
    }
}
