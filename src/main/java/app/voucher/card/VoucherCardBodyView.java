package app.voucher.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import view.card.CardLayout;

import ch.dravitor.mobile.android.R;

/**
 * Card layout whose body uses the voucher card background drawable, loaded once in the constructor
 * and passed to initCard.
 */
public class VoucherCardBodyView extends CardLayout {

  public final Drawable backgroundDrawable;

  public VoucherCardBodyView(Context context, AttributeSet attrs) {
    super(context, attrs);

    backgroundDrawable = getResources().getDrawable(R.drawable.voucher_card_body_background);

    initCard(backgroundDrawable);
  }
}
