/*
 * Carries one basket line as an immutable value object with ten optional fields: four boxed
 * integers for the amounts and quantity, and six strings for type, identifiers, text and tax.
 * Nothing is validated, so any field may be null, and equality, hashing and the printed form are
 * all derived from the full set of fields.
 */
package app.payment.model;

import kotlin.jvm.internal.Intrinsics;

public final class BasketItem {

    public final Integer priceGross;

    public final Integer price;

    public final Integer priceWithoutVat;

    public final Integer quantity;

    public final String type;

    public final String articleId;

    public final String description;

    public final String name;

    public final String tax;

    public final String taxAmount;

    static {
        new Companion();
    }

    /**
     * Stores each argument as given with no null check, so callers decide which of the ten values
     * to supply.
     */
    public BasketItem(Integer priceGross, Integer price, Integer priceWithoutVat, Integer quantity, String type, String articleId, String description, String name, String tax, String taxAmount) {
        this.priceGross = priceGross;
        this.price = price;
        this.priceWithoutVat = priceWithoutVat;
        this.quantity = quantity;
        this.type = type;
        this.articleId = articleId;
        this.description = description;
        this.name = name;
        this.tax = tax;
        this.taxAmount = taxAmount;
    }

    /**
     * Compares field by field through Intrinsics.areEqual, which is also given null fields. This has to cover
     * the same fields as hashCode.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BasketItem)) {
            return false;
        }
        BasketItem other2 = (BasketItem) other;
        if (!Intrinsics.areEqual(this.priceGross, other2.priceGross)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.price, other2.price)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.priceWithoutVat, other2.priceWithoutVat)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.quantity, other2.quantity)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.type, other2.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.articleId, other2.articleId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.description, other2.description)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, other2.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.tax, other2.tax)) {
            return false;
        }
        return Intrinsics.areEqual(this.taxAmount, other2.taxAmount);
    }

    @Override
    public int hashCode() {
        // Starts the usual 31-based hash chain, with a null field counting as 0 and an Integer
        // hashing to its own value; for priceGross 2 and price 3 this gives 2 * 31 + 3 = 65.
        int result = ((this.priceGross == null ? 0 : this.priceGross.hashCode()) * 31) + (this.price == null ? 0 : this.price.hashCode());
        // Continues the chain with three more fields; with all three null, 65 becomes 65 * 31 * 31
        // * 31 = 1936415. Each later step multiplies by 31 again, and int overflow simply wraps.
        int result2 = (((((result * 31) + (this.priceWithoutVat == null ? 0 : this.priceWithoutVat.hashCode())) * 31) + (this.quantity == null ? 0 : this.quantity.hashCode())) * 31) + (this.type == null ? 0 : this.type.hashCode());
        String str = this.articleId;
        int result3 = (result2 * 31) + (str == null ? 0 : str.hashCode());
        String str2 = this.description;
        int result4 = (result3 * 31) + (str2 == null ? 0 : str2.hashCode());
        String str3 = this.name;
        int result5 = (result4 * 31) + (str3 == null ? 0 : str3.hashCode());
        String str4 = this.tax;
        int result6 = (result5 * 31) + (str4 == null ? 0 : str4.hashCode());
        String str5 = this.taxAmount;
        // The final term folds in taxAmount, so every field read by equals also feeds the hash; an
        // item with all ten fields null hashes to 0.
        return (result6 * 31) + (str5 == null ? 0 : str5.hashCode());
    }

    @Override
    public String toString() {
        // Lists all ten fields by name, printing null fields as the text null.
        return "BasketItem(" + "priceGross=" + this.priceGross + ", " + "price=" + this.price + ", " + "priceWithoutVat=" + this.priceWithoutVat + ", " + "quantity=" + this.quantity + ", " + "type=" + this.type + ", " + "articleId=" + this.articleId + ", " + "description=" + this.description + ", " + "name=" + this.name + ", " + "tax=" + this.tax + ", " + "taxAmount=" + this.taxAmount + ')';
    }

    public static final class Companion {
    }
}
