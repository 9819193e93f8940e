/*
 * Payment alias that also carries a detail string, which getDetail returns in place of the base
 * class's null.
 */
package app.payment.alias.model;

import app.serial.SerializableModel;

public class PaymentAliasDetailed extends PaymentAlias implements SerializableModel {

    public final String detail;

    public PaymentAliasDetailed(String type, String alias, String detail, String companyId) {
        // Reorders its arguments into the base constructor's type, companyId, alias order.
        super(type, companyId, alias);
        this.detail = detail;
    }

    @Override
    public String getDetail() {
        return detail;
    }

    @Override
    public int getModelId() {
        return 2;
    }
}
