/*
 * Writes and reads a Customer field by field, turning null fields into fixed values on write:
 * comment "none", gender MALE, age group ADULT, document type NONE and expiry -1. The reader
 * follows the customer version it is given. Up to version 1 it stops after the birth date, version
 * 2 adds the document type, and above 2 it also reads the expiry. Older data therefore reads back
 * with NONE and no expiry. The contact and birth date go through Kryo's own object serialization.
 */
package app.customer.serializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import app.customer.model.Customer;
import app.customer.model.CustomerContact;
import app.resource.ArticleType;
import app.serial.AbstractModelSerializer;

import java.util.Date;

public class CustomerSerializer extends AbstractModelSerializer {

    public CustomerSerializer() {
        this.setAcceptsNull(true);
    }

    @Override
    public Object readModel(Kryo kryo, Input input, Class aClass, int version) {
        return this.readCustomer(kryo, input, version);
    }

    @Override
    public void writeModel(Kryo kryo, Output output, Object o) {
        this.setAcceptsNull(true);
        Customer customer = (Customer) o;
        output.writeString(customer.firstName);
        output.writeString(customer.lastName);
        // A null comment is stored as "none", so it reads back as that string rather than as null.
        if (customer.comment == null) {
            output.writeString("none");
        } else {
            output.writeString(customer.comment);
        }

        Customer.Gender gender = customer.gender;
        if (gender == null) {
            gender = Customer.Gender.MALE;
        }

        // Enums are stored by name, so the reader depends on the constant names staying the same.
        output.writeString(gender.name());

        Customer.AgeGroup group = customer.ageGroup;
        if (group == null) {
            group = Customer.AgeGroup.ADULT;
        }

        output.writeString(group.name());
        kryo.writeObject(output, customer.contact);
        kryo.writeObject(output, customer.birthDate);

        ArticleType pt = customer.documentType;
        if (pt == null) {
            pt = ArticleType.NONE;
        }
        output.writeString(pt.name());

        Date customerExpiry = customer.documentExpiry;
        if (customerExpiry != null) {
            output.writeLong(customerExpiry.getTime());
        } else {
            output.writeLong(-1L);
        }
    }

    public Customer readCustomer(Kryo kryo, Input input, int customerVersion) {
        String firstName = input.readString();
        String lastName = input.readString();
        String comment = input.readString();
        // valueOf throws IllegalArgumentException if the stored name matches no constant.
        Customer.Gender gender = Customer.Gender.valueOf(input.readString());
        Customer.AgeGroup group = Customer.AgeGroup.valueOf(input.readString());
        CustomerContact contact = kryo.readObject(input, CustomerContact.class);
        Date birthDate = kryo.readObject(input, Date.class);
        // For example, version 1 reads seven items and gets NONE with no expiry. Version 2 also
        // reads the document name, and version 3 also reads the expiry long.
        if (customerVersion > 1) {
            String passType = input.readString();
            ArticleType pt;
            // Only IV and JOB are recognised by name; any other stored name, including NONE, maps
            // to NONE.
            if (passType.equals(ArticleType.IV.name())) {
                pt = ArticleType.IV;
            } else if (passType.equals(ArticleType.JOB.name())) {
                pt = ArticleType.JOB;
            } else {
                pt = ArticleType.NONE;
            }

            Date customerExpiry = null;
            if (customerVersion > 2) {
                long timeExpiration = input.readLong();
                // -1 is the value writeModel stores for a null expiry, so it reads back as null.
                if (timeExpiration != -1L) {
                    customerExpiry = new Date(timeExpiration);
                }
            }

            return new Customer(firstName, lastName, gender, birthDate, group, comment, contact, pt, customerExpiry);
        } else {
            return new Customer(firstName, lastName, gender, birthDate, group, comment, contact, ArticleType.NONE, null);
        }
    }
}
