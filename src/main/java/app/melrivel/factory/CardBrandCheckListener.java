/*
 * Answers a suspended Boolean query: does the wallet hold at least one card whose brand the
 * configuration supports? The SDK calls onResult with the card list or onFailure with an error
 * bundle. onResult resumes the stored continuation directly with true or false, while onFailure
 * hands it to PaymentHandler.handleResult with the bundle.
 */
package app.melrivel.factory;

import android.os.Bundle;

import ch.datatrans.payment.paymentmethods.SamsungPayConfig;

import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import kotlin.collections.CollectionsKt;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.internal.markers.KMutableCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class CardBrandCheckListener implements PaymentManager.CardInfoListener {
    public final PaymentHandler handler;
    /**
     * Resumed by whichever of the two callbacks the SDK invokes.
     */
    public final Continuation<Boolean> continuation;

    public CardBrandCheckListener(PaymentHandler handler, Continuation<? super Boolean> continuation) {
        this.handler = handler;
        this.continuation = (Continuation<Boolean>) continuation;
    }

    @Override
    public void onFailure(int errorCode, Bundle bundle) {
        // A null bundle throws here, before handleResult is reached.
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        PaymentHandler.handleResult(this.handler, this.continuation, bundle);
    }

    @Override
    public void onResult(List<? extends CardInfo> cardList) {
        if (cardList != null) {
            // Collects field a of each card into a list presized to the card count.
            ArrayList arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(cardList, 10));
            Iterator<? extends CardInfo> it = cardList.iterator();
            while (it.hasNext()) {
                arrayList.add(it.next().a);
            }
            SamsungPayConfig samsungPayConfig = this.handler.samsungPayConfig;
            // The configured supported networks are converted to brands, and the cards' values are
            // matched against them.
            Collection networks = samsungPayConfig.getCardBrands(samsungPayConfig.getSupportedNetworks());
            Continuation<Boolean> resultContinuation = this.continuation;
            Intrinsics.checkNotNullParameter(arrayList, "<this>");
            Intrinsics.checkNotNullParameter(networks, "other");
            // Copying into a mutable set drops duplicates, and the set is then narrowed in place.
            // For example, cards [X, X, Y] against brands [Y, Z] leave {Y}, so the result is true.
            Collection intersection = CollectionsKt.toMutableSet(arrayList);
            Intrinsics.checkNotNullParameter(intersection, "<this>");
            Intrinsics.checkNotNullParameter(networks, "elements");
            Intrinsics.checkNotNullParameter(networks, "<this>");
            Intrinsics.checkNotNullParameter(intersection, "source");
            // Large lists are converted to a hash set before the intersection
            if (!(networks instanceof Set) && intersection.size() >= 2
                    && (networks.size() > 2 && networks instanceof ArrayList)) {
                // Only an ArrayList that is not a Set, has more than two entries and is tested
                // against at least two values is converted; smaller inputs keep linear contains
                // checks.
                networks = CollectionsKt.toHashSet(networks);
            }
            // retainAll needs a mutable collection; a read-only Kotlin collection makes this throw
            // a ClassCastException.
            if (intersection instanceof KMappedMarker && !(intersection instanceof KMutableCollection)) {
                TypeIntrinsics.throwCce(intersection, "kotlin.collections.MutableCollection");
                throw null;
            }
            intersection.retainAll(networks);
            // An empty intersection, which includes an empty card list, resumes with false.
            Boolean hasSupportedCard = !intersection.isEmpty();
            resultContinuation.resumeWith(hasSupportedCard);
        } else {
            // A null card list counts as no supported card.
            Continuation<Boolean> resultContinuation = this.continuation;
            Boolean noCard = Boolean.FALSE;
            resultContinuation.resumeWith(noCard);
        }
    }
}
