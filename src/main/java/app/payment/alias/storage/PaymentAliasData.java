/*
 * Snapshot of stored aliases keyed by alias string, plus the names of two default aliases and any
 * BVB PostFinance aliases, filled in by PaymentAliasManager.loadAliasData.
 */
package app.payment.alias.storage;

import app.core.ProductType;
import app.payment.alias.model.PaymentAlias;

import java.util.List;
import java.util.Map;

public class PaymentAliasData {

    public final Map<String, PaymentAlias> aliases;

    public String defaultAlias;

    public String viaLibreAlias;

    public List<String> postFinanceAliases;

    public PaymentAliasData(Map<String, PaymentAlias> aliases) {
        this.aliases = aliases;
    }

    public PaymentAlias getAliasFor(ProductType productType) {
        // U_ABO looks up defaultAlias; every other product type, null included, looks up
        // viaLibreAlias.
        if (ProductType.U_ABO == productType) {
            return getAliasByName(defaultAlias);
        } else {
            return getAliasByName(viaLibreAlias);
        }
    }

    public PaymentAlias getAliasByName(String alias) {
        // Returns null for a null or empty map and for a name not in the map.
        if (aliases == null || aliases.isEmpty()) {
            return null;
        } else {
            return aliases.get(alias);
        }
    }
}
