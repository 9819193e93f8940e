/*
 * Derives the ValidityState flags shown for a purchase. computeStates takes the base set from
 * buildStates, which judges the subscription dates, confirmation flags and sync freshness, then
 * may add RENEWABLE when the subscription has ended or nears its end and the article and document
 * checks pass, and finally PHOTO_IN_VERIFICATION. Every time check reads the device clock, and the
 * purchase, its subscription dates and the customer record must be non-null.
 */
package app.torrabex;

import android.text.TextUtils;

import ch.dravitor.mobile.android.service.data.model.Article;
import ch.dravitor.mobile.android.ui.cards.torrabex.TorraBexView;

import app.billing.model.DetailedPurchase;
import app.billing.model.Subscription;
import app.customer.model.Customer;
import app.customer.model.CustomerRecord;
import app.resource.ArticleType;
import app.ui.util.EnumSetUtils;

import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class TorraBexLogic {

    /**
     * Returns a set of all states that apply at the current date.
     *
     */
    public EnumSet<TorraBexView.ValidityState> computeStates(DetailedPurchase purchase, CustomerRecord customer, boolean hasLastSync, Date isValidAt, boolean hasUnverifiedToken, boolean hasRenewal) {
        // The set returned by buildStates is mutable and is extended in place below, so all its
        // flags remain in the result.
        EnumSet<TorraBexView.ValidityState> states = buildStates(purchase, customer, hasLastSync, isValidAt);

        boolean isActive = customer.active;
        Date currentDate = new Date();

        boolean isWithinRenewalWindow = false;
        if (!isInvalidAt(currentDate, purchase)) {
            // The end-date window is skipped only for auto-renewing annual subscriptions; every
            // other combination, such as a non-renewing annual or any monthly one, is tested.
            boolean isEnded = purchase.autoRenew && purchase.subscription.cycle == Subscription.Period.ANNUAL;
            isEnded = !isEnded;

            boolean isMonthly = purchase.subscription.cycle == Subscription.Period.MONTH;

            if (isEnded) {
                long diff = purchase.subscription.endDate.getTime() - currentDate.getTime();

                // The conversion truncates toward zero: 4 days 23 hours left gives 4, inside the
                // 5-day monthly window, while 5 days 1 hour gives 5 and stays outside; other
                // cycles use 10 days.
                int daysUntilEnd = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                boolean isApproachingEnd = daysUntilEnd < (isMonthly ? 5 : 10);

                isWithinRenewalWindow = isApproachingEnd;
            }
        }
        else {
            // Once the end date is reached, the subscription is in the renewal window whatever its
            // cycle.
            isWithinRenewalWindow = true;
        }
        if(isWithinRenewalWindow) {
            // Only works when this object is an ArticleTorraBexLogic; any other subclass throws a
            // ClassCastException here.
            ArticleTorraBexLogic logic = (ArticleTorraBexLogic) this;
            ArticleType documentType = customer.customer.documentType;
            List<Article> articles = logic.articleSource.getCache();
            String articleCodeToMatch = purchase.currency;
            Date documentExpiry = customer.customer.documentExpiry;
            Date now = new Date();

            // The last article carrying the purchase's code decides whether its type fits.
            boolean isPurchaseEligible = false;
            if (!TextUtils.isEmpty(articleCodeToMatch) && articles != null && !articles.isEmpty()) {
                Iterator<Article> iterator = articles.iterator();
                while (iterator.hasNext()) {
                    Article article = iterator.next();
                    String articleCode = article.getArticleCode();
                    ArticleType articleType = article.getArticleType();
                    // Every cached article's code must be non-null, since equals is called on it;
                    // when no article matches, eligibility stays false.
                    if (articleCode.equals(articleCodeToMatch)) {
                        // With a document type, any differing article type is a mismatch except a
                        // null article type against NONE; without one, only a non-null type other
                        // than NONE mismatches. Example: a null document type and article type
                        // NONE give eligible.
                        boolean isTypeMismatch = documentType != null
                                ? !documentType.equals(articleType) && (!documentType.equals(ArticleType.NONE) || articleType != null)
                                : articleType != null && !ArticleType.NONE.equals(articleType);
                        isPurchaseEligible = !isTypeMismatch;
                    }
                }
            }
            if (documentExpiry != null) {
                // A set expiry must lie strictly after now to keep eligibility; a null expiry
                // leaves it unchanged.
                isPurchaseEligible = documentExpiry.after(now) && isPurchaseEligible;
            }
            // RENEWABLE needs eligibility, the hasRenewal argument and an active customer
            // together.
            if(isPurchaseEligible && hasRenewal) {
                if (isActive) {
                    states.add(TorraBexView.ValidityState.RENEWABLE);
                }
            }
        }
        // NOT_CONFIRMED_PHOTO stays in the set; PHOTO_IN_VERIFICATION is added next to it.
        if (EnumSetUtils.contains(states, TorraBexView.ValidityState.NOT_CONFIRMED_PHOTO) && hasUnverifiedToken) {
            states.add(TorraBexView.ValidityState.PHOTO_IN_VERIFICATION);
        }

        return states;
    }

    /**
     * Returns a custom set of all states that apply at the current date.
     *
     */
    public <T extends DetailedPurchase> EnumSet<TorraBexView.ValidityState> buildStates(T purchase, CustomerRecord customer, boolean hasLastSync, Date isValidAt) {
        Date currentDate = new Date();

        boolean isMonthly = customer.version == 2;
        // The trial flag decides here: without it, VALID is swapped for NOT_CONFIRMED_ADDRESS.
        boolean isAutoRenew = purchase.trial;

        EnumSet<TorraBexView.ValidityState> states = EnumSet.of(TorraBexView.ValidityState.VALID);

        if (!isAutoRenew) {
            states.add(TorraBexView.ValidityState.NOT_CONFIRMED_ADDRESS);
            states.remove(TorraBexView.ValidityState.VALID);
        }

        if (!isMonthly) {
            states.add(TorraBexView.ValidityState.NOT_CONFIRMED_PHOTO);
        }

        if (purchase.autoRenew) {
            states.add(TorraBexView.ValidityState.NOT_CONFIRMED_ADDRESS);
        }

        if (isBeforeStart(currentDate, purchase)) {
            states.add(TorraBexView.ValidityState.FUTURE_VALID);
        }

        // Six hours is 21,600,000 ms; Math.abs makes a time six hours ahead count as outdated just
        // like one six hours behind.
        boolean isPurchaseOutdated = Math.abs(currentDate.getTime() - purchase.purchaseTime) > 6 * 60 * 60 * 1000;

        // Without a date to compare, the state counts as not synced.
        boolean isValidAtOutdated = true;
        if (isValidAt != null) {
            isValidAtOutdated = Math.abs(currentDate.getTime() - isValidAt.getTime()) > 6 * 60 * 60 * 1000;
        }

        if (!hasLastSync || isPurchaseOutdated || isValidAtOutdated) {
            states.add(TorraBexView.ValidityState.NOT_SYNCED);
        }

        // An ended subscription drops VALID and NOT_CONFIRMED_ADDRESS for INVALID but keeps the
        // photo, future and sync flags.
        if (isInvalidAt(currentDate, purchase)) {
            states.remove(TorraBexView.ValidityState.VALID);
            states.remove(TorraBexView.ValidityState.NOT_CONFIRMED_ADDRESS);
            states.add(TorraBexView.ValidityState.INVALID);
        }

        states.remove(TorraBexView.ValidityState.UNKNOWN);

        return states;
    }

    /**
     * The end date itself already counts as invalid, since only instants strictly before it pass.
     */
    public <T extends  DetailedPurchase> boolean isInvalidAt(Date date, T purchase) {
        return !date.before(purchase.subscription.endDate);
    }

    public <T extends DetailedPurchase> boolean isBeforeStart(Date date, T purchase) {
        return date.before(purchase.subscription.startDate);
    }

    /**
     * JOB articles never qualify; any other type qualifies for the JUNIOR or SENIOR groups, and IV
     * articles qualify for every group.
     */
    public boolean isRenewalEligible(Customer.AgeGroup group, ArticleType articleType) {
        return articleType != ArticleType.JOB && (group == Customer.AgeGroup.JUNIOR || group == Customer.AgeGroup.SENIOR || articleType == ArticleType.IV);
    }
}
