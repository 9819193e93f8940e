/*
 * Extends ErrorView with one callback, bindOnboarding, which the voucher fragment implements.
 */
package app.voucher.card;

import app.ui.base.ErrorView;

public interface VoucherCardView extends ErrorView {

  void bindOnboarding();

}
