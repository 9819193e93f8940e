package f.b.a.a.k.payments;

public interface PaymentMethodListener {
}
