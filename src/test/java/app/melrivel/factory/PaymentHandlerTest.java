/*
 * Checks when PaymentHandler reports Samsung Pay as usable. Each test sets the SamsungPay.StandIn
 * readiness and cards, then asks isAvailable through a hand-built Kotlin continuation. It then
 * drains the main looper so the answer has arrived before it is read. The shared config accepts
 * Visa and Mastercard, and the reset after each test leaves the next one starting from the
 * not-ready state.
 */
package app.melrivel.factory;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.datatrans.payment.paymentmethods.SamsungPayConfig;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/** Samsung Pay is offered only when it is ready and holds a card of a network the merchant takes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentHandlerTest {
    /**
     * Only Visa and Mastercard are accepted, so an American Express card on its own does not
     * count.
     */
    private final SamsungPayConfig config =
            new SamsungPayConfig("service", Arrays.asList(PaymentMethodType.VISA, PaymentMethodType.MASTER_CARD));

    @After
    public void resetSamsungPay() {
        // Clears the readiness and cards a test set, so no test sees another's state.
        SamsungPay.StandIn.reset();
    }

    @Test
    public void notReadyIsNotAvailable() {
        assertEquals(Boolean.FALSE, isAvailable());
    }

    @Test
    public void readyIsAvailableOnlyWithACardOfASupportedNetwork() {
        // Ready, but the only card is Amex, which the config does not accept, so the answer is
        // false.
        SamsungPay.StandIn.setReady(Collections.singletonList(new CardInfo("1", SpaySdk.Brand.AMERICANEXPRESS)));
        assertEquals(Boolean.FALSE, isAvailable());

        // Adding one Mastercard card gives a card of an accepted network, which turns the answer
        // true.
        SamsungPay.StandIn.setReady(Arrays.asList(new CardInfo("1", SpaySdk.Brand.AMERICANEXPRESS),
                new CardInfo("2", SpaySdk.Brand.MASTERCARD)));
        assertEquals(Boolean.TRUE, isAvailable());
    }

    private Object isAvailable() {
        // The one-slot array lets the anonymous continuation hand the result back, and it stays
        // null if resumeWith is never called.
        Object[] answer = new Object[1];
        // A new handler per call, so each check reads the SamsungPay.StandIn state as it is at
        // that moment.
        PaymentHandler handler = new PaymentHandler(RuntimeEnvironment.getApplication(), config, true);
        handler.isAvailable(new Continuation<Boolean>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                // For a success Kotlin passes the value itself as the result object, which is why
                // the tests compare it with Boolean.TRUE or Boolean.FALSE.
                answer[0] = result;
            }
        });
        // Runs the tasks queued on the main looper so a callback posted there has reached
        // resumeWith before answer[0] is read.
        ShadowLooper.idleMainLooper();
        return answer[0];
    }
}
