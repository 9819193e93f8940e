/*
 * Lists what the cards presenter needs from its screen: showing cards with their validity states,
 * toggling the progress and empty states, opening onboarding, setting a validity color, and
 * showing errors through ErrorView.
 */
package app.ui.feature;

import ch.dravitor.mobile.android.ui.cards.torrabex.TorraBexView;

import app.customer.model.CustomerRecord;
import app.billing.model.SelectedPurchase;
import app.ui.base.ErrorView;

import java.util.EnumSet;

public interface FeatureCardsView extends ErrorView {

    void showCards(CustomerRecord ticketInfo, SelectedPurchase ticketCard, EnumSet<TorraBexView.ValidityState> dates,
                   boolean retryRequired, boolean moreLoading);

    void showEmptyView();

    void openOnboarding();

    void showProgress();

    void hideProgress();

    void hideEmptyView();

    void setValidityColor(int color);
}
