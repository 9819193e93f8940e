/*
 * Holds a contact's names, phone, email and address and reports model id 1 to the serialization
 * layer. Equality and hashing treat a null first or last name as a value. Phone, email and address
 * are compared and hashed without null checks.
 */
package app.customer.model;

import app.serial.SerializableModel;

import java.io.Serializable;

public class CustomerContact implements Serializable, SerializableModel {

    public String firstName;
    public String lastName;
    public String phone;
    public String email;
    public String address;

    /**
     * All five fields start null; phone, email and address must be set before equals or hashCode
     * is called.
     */
    public CustomerContact() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CustomerContact)) return false;

        CustomerContact contact = (CustomerContact) o;

        // A null name equals only another null name. For example, null matches null, but null and
        // "Anna" do not match.
        if (firstName != null ? !firstName.equals(contact.firstName) : contact.firstName != null) return false;
        if (lastName != null ? !lastName.equals(contact.lastName) : contact.lastName != null) return false;
        // phone, email and address must be non-null on this object. The other contact's values may
        // be null and then compare unequal.
        if (!phone.equals(contact.phone)) return false;
        if (!email.equals(contact.email)) return false;
        return address.equals(contact.address);
    }

    @Override
    public int hashCode() {
        // A null name adds 0 to the hash, which agrees with equals treating two null names as
        // equal.
        int result = firstName != null ? firstName.hashCode() : 0;
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + phone.hashCode();
        result = 31 * result + email.hashCode();
        result = 31 * result + address.hashCode();
        return result;
    }

    public CustomerContact(String firstName, String lastName, String phone, String email, String address) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.email = email;
        this.address = address;
    }

    @Override
    public int getModelId() {
        return 1;
    }
}
