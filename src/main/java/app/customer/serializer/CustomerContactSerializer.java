/*
 * Writes and reads a CustomerContact as five strings in a fixed order: first name, last name,
 * phone, email, address. readContact must consume them in the order writeContact produces them, so
 * adding or moving a field means changing both methods together.
 */
package app.customer.serializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import app.customer.model.CustomerContact;
import app.serial.AbstractModelSerializer;

public class CustomerContactSerializer extends AbstractModelSerializer {

    @Override
    public Object readModel(Kryo kryo, Input input, Class aClass, int version) {
        // The version argument is not used, so every stored contact is read with the same
        // five-string layout.
        return this.readContact(input);
    }

    @Override
    public void writeModel(Kryo kryo, Output output, Object o) {
        this.writeContact(output, (CustomerContact) o);
    }

    public void writeContact(Output output, CustomerContact contact){
        // Kryo's writeString accepts null, so a null field is written as null and reads back as
        // null.
        output.writeString(contact.firstName);
        output.writeString(contact.lastName);
        output.writeString(contact.phone);
        output.writeString(contact.email);
        output.writeString(contact.address);
    }

    public CustomerContact readContact(Input input){
        String firstName = input.readString();
        String lastName = input.readString();
        String phone = input.readString();
        String email = input.readString();
        String address = input.readString();
        return new CustomerContact(firstName, lastName, phone, email, address);
    }
}
