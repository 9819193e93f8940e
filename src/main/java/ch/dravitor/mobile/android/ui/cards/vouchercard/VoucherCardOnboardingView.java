/*
 * Voucher card body that shows an onboarding ticket layout containing a portal button.
 * inflateTicket creates the ticket layout once and sets it as the card content. The button is
 * looked up during that first inflation, so getOpenPortalButton returns null until inflateTicket
 * has run.
 */
package ch.dravitor.mobile.android.ui.cards.vouchercard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import ch.dravitor.mobile.android.R;

import app.voucher.card.VoucherCardBodyView;

public class VoucherCardOnboardingView extends VoucherCardBodyView{

    public Button openPortalButton;
    public ConstraintLayout ticketLayout;

    public VoucherCardOnboardingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setUpOnboardingView(ViewGroup view) {
        openPortalButton = view.findViewById(R.id.voucherPortalButton);
    }

    public void inflateTicket() {
        // The layout is inflated only on the first call; later calls reuse it and only set it as
        // content again.
        if( this.ticketLayout == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the body container for its layout params but not attached, since
            // setContent places it.
            ticketLayout = (ConstraintLayout)inflater.inflate(R.layout.voucher_card_ticket, getBodyContent(), false);
            setUpOnboardingView(ticketLayout);
        }

        setContent(ticketLayout);
    }

    public Button getOpenPortalButton(){
        return openPortalButton;
    }


}
