/*
 * Immutable payment alias record holding a method type, an alias string and an owning company id,
 * with no detail text.
 */
package app.payment.alias.model;

import app.serial.SerializableModel;

import java.io.Serializable;

public class PaymentAlias implements SerializableModel, Serializable {
    public final String type;
    public final String alias;
    public final String companyId;

    /**
     * Takes companyId before alias; the subclass constructors take alias second and companyId
     * last.
     */
    public PaymentAlias(String type, String companyId, String alias) {
        this.type = type;
        this.companyId = companyId;
        this.alias = alias;
    }

    @Override
    public int getModelId() {
        return 2;
    }

    public String getDetail() {
        return null;
    }
}
