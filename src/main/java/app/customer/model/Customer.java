/*
 * Holds one customer's personal data, with a contact, a document type and an expiry, and reports
 * model id 3 to the serialization layer. Equality and hashing cover only first and last name,
 * gender, birth date and contact. Age group, comment, the document fields and phoneNumber never
 * affect them, so two customers that differ only there are equal.
 */
package app.customer.model;

import app.resource.ArticleType;
import app.serial.SerializableModel;

import java.io.Serializable;
import java.util.Date;

public class Customer implements Serializable, SerializableModel {

    public String firstName;
    public String lastName;
    public Gender gender;
    public Date birthDate;
    public AgeGroup ageGroup;
    public String comment;
    public CustomerContact contact;
    public ArticleType documentType;
    public Date documentExpiry;
    /** The number being verified while logging in; the Kryo serializer does not store it. */
    public String phoneNumber;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Customer)) return false;

        Customer customer = (Customer) o;

        // The fields are compared with equals called on this side, so firstName, lastName,
        // birthDate and contact must be non-null on the receiver. The other customer's fields may
        // be null and then compare unequal; gender uses identity, so null is allowed for it.
        if (!firstName.equals(customer.firstName)) return false;
        if (!lastName.equals(customer.lastName)) return false;
        if (gender != customer.gender) return false;
        if (!birthDate.equals(customer.birthDate)) return false;
        return contact.equals(customer.contact);
    }

    @Override
    public int hashCode() {
        // Uses the fields that equals compares; firstName, lastName, gender, birthDate and contact
        // must all be non-null here.
        int result = firstName.hashCode();
        result = 31 * result + lastName.hashCode();
        result = 31 * result + gender.hashCode();
        result = 31 * result + birthDate.hashCode();
        result = 31 * result + contact.hashCode();
        return result;
    }

    public enum Gender {
        MALE, FEMALE
    }

    public enum AgeGroup {
        JUNIOR, ADULT, SENIOR
    }

    /**
     * Every field starts null except contact, which starts as an empty CustomerContact whose
     * fields are all null.
     */
    public Customer() {
        this.contact = new CustomerContact();
    }

    /**
     * The given references are stored as they are, including nulls.
     */
    public Customer(String firstName, String lastName, Gender gender,
                    Date birthDate, AgeGroup ageGroup, String comment, CustomerContact contact, ArticleType documentType, Date documentExpiry) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.birthDate = birthDate;
        this.ageGroup = ageGroup;
        this.comment = comment;
        this.contact = contact;
        this.documentType = documentType;
        this.documentExpiry = documentExpiry;
    }

    @Override
    public int getModelId() {
        // Model id 3 sets this type apart from CustomerContact (1) and CustomerRecord (5).
        return 3;
    }
}
