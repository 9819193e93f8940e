/*
 * Screen contract for the subscription shop, adding messages and an active flag to error display.
 */
package app.abo.shop;

import app.ui.base.ErrorView;

public interface AboShopView extends ErrorView {

    void showMessage(String message);

    void showErrorMessage(String message);

    void setActive(boolean active);
}
