/*
 * Immutable holder for a single alias string, set once in the constructor.
 */
package app.payment.result;

public final class AliasHolder {
    public final String alias;

    public AliasHolder(String alias) {
        this.alias = alias;
    }
}
