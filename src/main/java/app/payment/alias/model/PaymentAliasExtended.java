/*
 * Payment alias with detail text, two integers and an extra string, all fixed at construction;
 * getDetail returns the detail instead of the base class's null.
 */
package app.payment.alias.model;

import app.serial.SerializableModel;

public class PaymentAliasExtended extends PaymentAlias implements SerializableModel {

    public final String detail;
    public final int rank;
    public final int position;
    public final String extra;

    public PaymentAliasExtended(String type, String alias, String detail, int rank, int position, String extra,
                                String companyId) {
        // companyId, taken last here, is passed second to match the base constructor.
        super(type, companyId, alias);
        this.detail = detail;
        this.rank = rank;
        this.position = position;
        this.extra = extra;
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
