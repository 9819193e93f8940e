/*
 * Wraps a Customer with record-level flags, a note, a label and an integer version, and reports
 * model id 5 to the serialization layer.
 */
package app.customer.model;

import app.serial.SerializableModel;

import java.io.Serializable;

public class CustomerRecord implements SerializableModel, Serializable {

    public Customer customer;
    public boolean active;
    public String note;
    /**
     * CustomerStorage.saveCustomer sets its picture flag only when this is 1.
     */
    public int version;
    public String label;
    public boolean marketing;
    public boolean verified;

    /**
     * The newsletter argument is stored in marketing.
     */
    public CustomerRecord(Customer c, boolean active, String note, int version, String label, boolean newsletter,
                          boolean verified){
        this.customer = c;
        this.active = active;
        this.note = note;
        this.version = version;
        this.label = label;
        this.marketing = newsletter;
        this.verified = verified;
    }

    /**
     * customer starts as an empty Customer, so it is non-null; the other fields keep their Java
     * defaults.
     */
    public CustomerRecord() {
        this.customer = new Customer();
    }

    @Override
    public int getModelId() {
        return 5;
    }
}
