/*
 * Immutable value pairing a token string with a categories string, with value equality over both
 * fields. equals compares through Intrinsics.areEqual, so two null tokens count as equal. hashCode
 * calls hashCode on both fields directly, so hashing needs both to be non-null.
 */
package app.payment.klarna;

import kotlin.jvm.internal.Intrinsics;

public final class PaymentParameters {
    public final String token;
    public final String categories;

    public PaymentParameters(String token, String categories) {
        this.token = token;
        this.categories = categories;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PaymentParameters)) {
            return false;
        }
        PaymentParameters other = (PaymentParameters) o;
        if (!Intrinsics.areEqual(token, other.token)) {
            return false;
        }
        if (!Intrinsics.areEqual(categories, other.categories)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: token "a" (hash 97) and categories "" (hash 0) give 97 * 31 + 0 = 3007.
        int result = token.hashCode() * 31;
        return categories.hashCode() + result;
    }

    @Override
    public String toString() {
        return "PaymentParameters(token=" + token + ", categories=" + categories + ')';
    }
}
