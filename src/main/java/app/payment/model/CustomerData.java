/*
 * Turns a customer's optional details into request parameters. toMap writes the address fields of
 * the nested UppCustomerInfo first, then each set field in a fixed order, every key under
 * "uppCustomer". Null fields produce no key.
 */
package app.payment.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Details of the customer that some payment methods need, each optional. */
public final class CustomerData {
    public final UppCustomerInfo customer;
    public final CustomerBirthDate birthDate;
    public final String cellPhone;
    public final String companyRegisterNumber;
    public final String email;
    public final String fax;
    public final String gender;
    public final String id;
    public final String ipAddress;
    public final String language;
    public final String mobile;
    public final String phone;
    public final String type;

    public CustomerData(UppCustomerInfo customer, CustomerBirthDate birthDate, String cellPhone,
            String companyRegisterNumber, String email, String fax, String gender, String id, String ipAddress,
            String language, String mobile, String phone, String type) {
        this.customer = customer;
        this.birthDate = birthDate;
        this.cellPhone = cellPhone;
        this.companyRegisterNumber = companyRegisterNumber;
        this.email = email;
        this.fax = fax;
        this.gender = gender;
        this.id = id;
        this.ipAddress = ipAddress;
        this.language = language;
        this.mobile = mobile;
        this.phone = phone;
        this.type = type;
    }

    /** The request parameters, under the same "uppCustomer..." names the values were read from. */
    public Map<String, String> toMap() {
        // A LinkedHashMap keeps the parameters in the order they are put, address first.
        Map<String, String> map = new LinkedHashMap<>();
        if (customer != null) {
            map.putAll(customer.toMap("uppCustomer"));
        }
        // A missing birth date is passed on as null, so put leaves the key out instead of
        // dereferencing it.
        put(map, "BirthDate", birthDate == null ? null : birthDate.value);
        put(map, "CellPhone", cellPhone);
        put(map, "CompanyRegisterNumber", companyRegisterNumber);
        put(map, "Email", email);
        put(map, "Fax", fax);
        put(map, "Gender", gender);
        put(map, "Id", id);
        put(map, "IpAddress", ipAddress);
        put(map, "Language", language);
        put(map, "Mobile", mobile);
        put(map, "Phone", phone);
        put(map, "Type", type);
        return map;
    }

    /**
     * Only null is skipped: an email of "" still gives uppCustomerEmail with an empty value, while
     * a null email gives no key at all.
     */
    private static void put(Map<String, String> map, String field, String value) {
        if (value != null) {
            map.put("uppCustomer" + field, value);
        }
    }
}
