/*
 * Holds subscription terms: billing cycle, slot, and start and end dates, with value equality over
 * all four and model id 1. The fields are public and mutable. SubscriptionSerializer stores the
 * enums by name and the dates through Kryo.
 */
package app.billing.model;

import app.serial.SerializableModel;

import java.io.Serializable;
import java.util.Date;

public class Subscription implements Serializable, SerializableModel {

    public Period cycle;
    public Slot slot;
    public Date startDate;
    public Date endDate;

    /**
     * All four fields stay null, which is how Ticket creates its default. hashCode throws until
     * cycle, slot and both dates are set.
     */
    public Subscription() {}

    /**
     * The enums are compared by identity. The dates use equals, so a null startDate or endDate on
     * this side throws.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Subscription)) return false;

        Subscription other = (Subscription) obj;

        if (this.cycle != other.cycle) return false;
        if (this.slot != other.slot) return false;
        if (!this.startDate.equals(other.startDate)) return false;
        if (!this.endDate.equals(other.endDate)) return false;

        return true;
    }

    /**
     * Enum hashCode is identity-based, so this value can differ between runs and should not be
     * persisted.
     */
    @Override
    public int hashCode () {
        int result = 0;

        result = 31 * result + this.cycle.hashCode();
        result = 31 * result + this.slot.hashCode();
        result = 31 * result + this.startDate.hashCode();
        result = 31 * result + this.endDate.hashCode();

        return result;
    }

    public Subscription(Period c, Slot s, Date sd, Date ed) {
        this.cycle = c;
        this.slot = s;
        this.startDate = sd;
        this.endDate = ed;
    }

    /**
     * The Date instances are shared with other rather than copied, so mutating one date affects
     * both subscriptions.
     */
    public Subscription(Subscription other) {
        this.cycle = other.cycle;
        this.slot = other.slot;
        this.startDate = other.startDate;
        this.endDate = other.endDate;
    }

    @Override
    public int getModelId() {
        return 1;
    }

    public enum Period {
        MONTH,
        ANNUAL
    }

    public enum Slot {
        FIRST,
        SECOND
    }
}
