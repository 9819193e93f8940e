/*
 * Immutable value of a transaction id, a token and optional payment method categories. It has
 * value-based equality, hashing and a readable string form.
 */
package app.payment.result;

import java.util.Objects;

public final class TokenResult {
    public final String transactionId;
    public final String token;
    public final String paymentMethodCategories;

    public TokenResult(String transactionId, String token, String paymentMethodCategories) {
        this.transactionId = transactionId;
        this.token = token;
        this.paymentMethodCategories = paymentMethodCategories;
    }

    @Override
    public boolean equals(Object o) {
        // Fields are compared with Objects.equals, so two null values count as equal.
        if (this == o) {
            return true;
        }
        if (!(o instanceof TokenResult)) {
            return false;
        }
        TokenResult other = (TokenResult) o;
        if (!Objects.equals(transactionId, other.transactionId)) {
            return false;
        }
        if (!Objects.equals(token, other.token)) {
            return false;
        }
        if (!Objects.equals(paymentMethodCategories, other.paymentMethodCategories)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The fields are folded with factor 31. With hashes 2 and 3 for the id and token and null
        // categories, the result is (2*31 + 3)*31 + 0 = 2015.
        int result = transactionId.hashCode() * 31;
        int withToken = (result + token.hashCode()) * 31;
        String categories = this.paymentMethodCategories;
        return withToken + (categories == null ? 0 : categories.hashCode());
    }

    @Override
    public String toString() {
        // This gives, for example, TokenResult(transactionId=t1, token=abc,
        // paymentMethodCategories=null).
        return new StringBuilder("TokenResult(transactionId=").append(transactionId).append(", token=").append(token)
                .append(", paymentMethodCategories=").append(paymentMethodCategories).append(')').toString();
    }
}
