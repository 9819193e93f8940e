/*
 * Flattens a basket into request parameters. Each article gets numbered keys, then come the
 * shipping address under "uppShipping" and the overall tax amount, with unset values left out.
 */
package app.payment.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The basket, shipping address and tax of a payment, for methods that bill by article. */
public final class CustomerInfo {
    public final List<BasketItem> articles;
    public final UppCustomerInfo shipping;
    public final String taxAmount;

    public CustomerInfo(List<BasketItem> articles, UppCustomerInfo shipping, String taxAmount) {
        this.articles = articles;
        this.shipping = shipping;
        this.taxAmount = taxAmount;
    }

    /** The request parameters: "uppArticle_1_Price" and so on, then the shipping and tax fields. */
    public Map<String, String> toMap() {
        Map<String, String> map = new LinkedHashMap<>();
        // Articles are numbered from 1 in list order, so a list of two gives uppArticle_1_Price
        // and uppArticle_2_Price. The list must not be null, since the loop iterates it directly.
        int number = 1;
        for (BasketItem item : articles) {
            String prefix = "uppArticle_" + number + "_";
            put(map, prefix + "PriceGross", item.priceGross);
            put(map, prefix + "Price", item.price);
            put(map, prefix + "PriceWithoutVat", item.priceWithoutVat);
            put(map, prefix + "Quantity", item.quantity);
            put(map, prefix + "Type", item.type);
            put(map, prefix + "Id", item.articleId);
            put(map, prefix + "Description", item.description);
            put(map, prefix + "Name", item.name);
            put(map, prefix + "Tax", item.tax);
            put(map, prefix + "TaxAmount", item.taxAmount);
            number++;
        }
        if (shipping != null) {
            map.putAll(shipping.toMap("uppShipping"));
        }
        put(map, "uppTaxAmount", taxAmount);
        return map;
    }

    /**
     * Values may be of any type and are written with toString; a null value produces no key.
     */
    private static void put(Map<String, String> map, String key, Object value) {
        if (value != null) {
            map.put(key, value.toString());
        }
    }
}
