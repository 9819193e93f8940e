/*
 * Reacts to the outcome of a background call made for the cards presenter. Success reloads the
 * cards and sets lastSync to the current time. A ForbiddenException opens the splash screen
 * without reloading, and any other error still reloads the cards.
 */
package app.ui.feature;

import app.ui.base.callback.LoggingCallback;
import app.backend.rest.ForbiddenException;
import ch.dravitor.mobile.android.App;

import java.util.Date;

public class CardsPresenterCallback extends LoggingCallback<Object> {

    public final FeatureCardsPresenter presenter;

    public CardsPresenterCallback(FeatureCardsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object o) {
        presenter.refreshCards();
        presenter.lastSync = new Date();
    }

    @Override
    public void onError(Throwable error) {
        if (error instanceof ForbiddenException) {
            App.openSplash();
        } else {
            presenter.refreshCards();
        }
    }
}
