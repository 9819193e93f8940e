package app.voucher.card;

import app.ui.base.Presenter;

/**
 * Adds nothing; it only holds the view the fragment assigns in onViewCreated.
 */
public class VoucherCardPresenter extends Presenter<VoucherCardView> {

}
