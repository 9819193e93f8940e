/*
 * Chooses one purchase from a list as the current one and keeps the others beside it. select asks
 * ArticleTorraBexLogic for each purchase's validity states, sorts the purchases into buckets and
 * takes a candidate by bucket priority. The result copies the candidate's fields through
 * DetailedPurchase's constructor, so it can stand in for that purchase, while base keeps the
 * original and others keeps the remaining purchases. asList rebuilds a flat list with base first.
 */
package app.billing.model;

import app.torrabex.ArticleTorraBexLogic;
import app.customer.model.CustomerRecord;

import ch.dravitor.mobile.android.ui.cards.torrabex.TorraBexView;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public class SelectedPurchase extends DetailedPurchase {

    public final DetailedPurchase base;
    public final List<DetailedPurchase> others;


    /**
     * Because every field of base is copied into the superclass, the wrapper equals base and
     * hashes the same under DetailedPurchase's rules.
     */
    public SelectedPurchase(DetailedPurchase base, List<DetailedPurchase> others, boolean active) {
        super(base.orderId, base.price, base.purchaseTime, base.subscription, base.details, base.signature, base.sku, base.autoRenew, base.trial, base.cancelled, base.currency, base.developerPayload);
        this.base = base;
        this.others = others;
    }


    /**
     * Selects the active purchase from the list by its validity states and
     * returns it together with the other purchases.
     */
    public static SelectedPurchase select(List<DetailedPurchase> purchases, ArticleTorraBexLogic logic, CustomerRecord person, Date now) {
        // The four buckets take valid-now, future-valid, invalid and stateless purchases, and
        // others collects what is returned beside the candidate.
        List<DetailedPurchase> valid = new ArrayList<>();
        List<DetailedPurchase> futureValid = new ArrayList<>();
        List<DetailedPurchase> invalid = new ArrayList<>();
        List<DetailedPurchase> uknown = new ArrayList<>();
        List<DetailedPurchase> others = new ArrayList<>();


        DetailedPurchase candidate = null;
        boolean active = true;
        //find candidate
        for (DetailedPurchase p: purchases) {
            EnumSet<TorraBexView.ValidityState> state = logic.buildStates(p, person, true, now);

            // The order of checks matters. A purchase with both VALID and FUTURE_VALID goes to
            // futureValid. One with VALID and INVALID goes to valid, because that test runs first.
            if (state.contains(TorraBexView.ValidityState.VALID) && !state.contains(TorraBexView.ValidityState.FUTURE_VALID)) {
                valid.add(p);
            }
            else if (state.contains(TorraBexView.ValidityState.FUTURE_VALID)) {
                futureValid.add(p);
            }
            else if (state.contains(TorraBexView.ValidityState.INVALID)) {
                invalid.add(p);
            }
            else if (!state.contains(TorraBexView.ValidityState.VALID) && !state.contains(TorraBexView.ValidityState.FUTURE_VALID) && !state.contains(TorraBexView.ValidityState.INVALID)) {
                // Reached only when none of the three states is present, so every purchase lands
                // in exactly one bucket.
                uknown.add(p);
            }
        }

        // Priority is valid, then future-valid, then invalid, then unknown, taking the first in
        // input order except for invalid. Example: for [A valid, B future, C invalid], A is
        // chosen, others is [B] and C is left out.
        if (!valid.isEmpty()) {
            candidate = valid.get(0);
            valid.remove(0);
            others.addAll(valid);
            others.addAll(futureValid);
        }
        else if (!futureValid.isEmpty()) {
            candidate = futureValid.get(0);
            futureValid.remove(0);
            others.addAll(futureValid);
        }
        else if (!invalid.isEmpty()) {
            // Among invalid purchases the last one is chosen, and others stays empty.
            int index = invalid.size() - 1;
            candidate = invalid.get(index);
            invalid.remove(index);
        }
        else if (!uknown.isEmpty()) {
            candidate = uknown.get(0);
            uknown.remove(0);
            others.addAll(uknown);
        }

        // Since every purchase lands in some bucket, null is returned only for an empty input
        // list.
        if (candidate == null) return null; // nothing found

        //check if selected has some time based conditions

        Date ndate = new Date();


        // The activity test uses the current clock rather than the now parameter given to
        // buildStates. The purchase is inactive if the logic reports it invalid at that moment or
        // not yet started.
        active =true;
        if (logic.isInvalidAt(ndate, candidate) || logic.isBeforeStart(ndate, candidate) )
            active = false;


        return new SelectedPurchase(candidate, others, active);
    }

    /**
     * Returns a new list, so changing it leaves others untouched, though the purchase objects are
     * shared.
     */
    public List<DetailedPurchase> asList() {
        List<DetailedPurchase> purchases = new ArrayList<>();
        purchases.add(this.base);
        purchases.addAll(this.others);
        return purchases;
    }

}
