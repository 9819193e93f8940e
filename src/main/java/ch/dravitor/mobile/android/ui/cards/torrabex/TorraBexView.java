/*
 * Card view that draws the abo body background and places a TorraBexLayout as its content. It also
 * defines the validity states that the card's child views react to. Validity changes are forwarded
 * to the content layout.
 */
package ch.dravitor.mobile.android.ui.cards.torrabex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import ch.dravitor.mobile.android.R;

import view.card.CardLayout;

import abo.card.TorraBexLayout;

import java.util.EnumSet;

/**
 * Card view holding the abo content on the abo body background.
 */
public class TorraBexView extends CardLayout {

    public TorraBexLayout contentView2;
    /**
     * Field initializers run after the super constructor, so getResources already works here and
     * the drawable is ready when the constructor body passes it to initCard.
     */
    public final Drawable background = getResources().getDrawable(R.drawable.abo_body_background);

    public TorraBexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.initCard(background);

        contentView2 = new TorraBexLayout(context);
        setContent(contentView2);
    }

    public TorraBexLayout getAboContentView() {
        return contentView2;
    }

    public void setValidity(EnumSet<ValidityState> state){
        contentView2.setValidity(state);
    }

    /**
     * The sibling views are given these states as an EnumSet, so several can apply at once. The QR
     * view dims for INVALID or FUTURE_VALID, while TwoRowsView changes color only for INVALID.
     */
    public enum ValidityState {
        FUTURE_VALID,
        VALID,
        INVALID,
        NOT_CONFIRMED_ADDRESS,
        NOT_CONFIRMED_PHOTO,
        NOT_SYNCED,
        UNKNOWN,
        PHOTO_IN_VERIFICATION,
        RENEWABLE,
    }
}
