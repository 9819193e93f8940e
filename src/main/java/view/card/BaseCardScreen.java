package view.card;

import app.ui.base.BaseFragment;
import app.ui.feature.FeatureCardsView;

public abstract class BaseCardScreen extends BaseFragment {

    /**
     * Card controller.
     */
    public FeatureCardsView cardController;

    /**
     * Each subclass supplies its own layout resource id.
     */
    public int getLayoutResId2() {
        return getLayoutResId();
    }

    /**
     * The colour the card controller tints its background with while this card is shown.
     */
    public abstract int getCardColor();

}
