/*
 * Runs a card tokenization: retryAuthorize reads the card from cardInput, builds a JSON payload
 * and runs TokenizationCall on one background thread, publishing the server's answer on tokenEvent
 * or an ErrorModel on errorState. errorFor picks the error screen and the actions behind its
 * buttons from the exception type. showError clears that screen and ends the tokenization through
 * errorEvent with a TechnicalException. The executor lives as long as the view model and is shut
 * down in onCleared.
 */
package app.mitefen.actions;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLException;

import app.net.SingleLiveEvent;
import app.payment.request.PaymentRepository;
import app.payment.request.TokenizationCall;
import app.payment.ui.ErrorModel;
import app.util.AppServices;
import ch.datatrans.payment.exception.BackendException;
import ch.datatrans.payment.exception.TechnicalException;
import ch.datatrans.payment.exception.TransactionException;
import ch.datatrans.payment.paymentmethods.Card;

/**
 * Exchanges an entered card for a token at the payment server (a tokenization). Failures are shown
 * through errorState with the actions that fit them; the one that ends the tokenization goes to
 * errorEvent.
 */
public final class TokenizationRequestViewModel extends AndroidViewModel {
    public final MutableLiveData<Card> cardInput = new MutableLiveData<>();
    public final MutableLiveData<ErrorModel> errorState = new MutableLiveData<>();
    public final SingleLiveEvent<TransactionException> errorEvent = new SingleLiveEvent<>();
    /** The server's answer for the tokenized card. */
    public final MutableLiveData<JSONObject> tokenEvent = new MutableLiveData<>();
    /**
     * With a single thread, a second retry queues behind the first and does not run beside it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public TokenizationRequestViewModel(Application application) {
        super(application);
    }

    /** Sends the entered card again (or the first time). */
    public void retryAuthorize() {
        // The card is read on the calling thread before the task is queued; with no card entered
        // the call returns and shows nothing.
        Card card = cardInput.getValue();
        if (card == null) {
            return;
        }
        PaymentRepository repository = AppServices.paymentRepository();
        // The task runs off the main thread, so results leave it through postValue; setValue from
        // there would throw.
        executor.execute(() -> {
            try {
                JSONObject payload = new JSONObject()
                        .put("cardNumber", card.getNumber())
                        .put("cvv", card.getCvv());
                // A card without an expiry date is sent with the number and CVV only.
                if (card.getExpiryDate() != null) {
                    payload.put("expiryMonth", card.getExpiryDate().getFormattedMonth())
                            .put("expiryYear", card.getExpiryDate().getFormattedYear());
                }
                // An answer that is not a JSONObject fails this cast, and the ClassCastException
                // then gets the generic ExceptionErrorAction screen below.
                tokenEvent.postValue((JSONObject) new TokenizationCall(repository, payload.toString()).invoke());
            } catch (Exception e) {
                errorState.postValue(errorFor(e));
            }
        });
    }

    /**
     * The order of the checks matters: SSLException is a subclass of IOException, so testing
     * IOException first would give TLS failures the plain connection-error screen. For example, an
     * SSLHandshakeException takes the first branch and a SocketTimeoutException the second.
     */
    private ErrorModel errorFor(Exception e) {
        if (e instanceof SSLException) {
            return AppServices.errorStateFactory.retryableNoSecureConnection(new SslExceptionAction(this),
                    new ResetStateAction(this));
        } else if (e instanceof IOException) {
            return AppServices.errorStateFactory.retryableConnectionError(new NetworkingExceptionAction(this),
                    new ResetFormAction(this));
        } else if (e instanceof BackendException) {
            return AppServices.errorStateFactory.genericError(new BackendErrorAction(this, (BackendException) e));
        } else if (e instanceof JSONException) {
            return AppServices.errorStateFactory.genericError(new ClearStateAction(this));
        }
        return AppServices.errorStateFactory.genericError(new ExceptionErrorAction(this, e));
    }

    /** Ends the tokenization with the failure, described by the text when one is given. */
    public void showError(Exception exception, String text) {
        // The error screen is hidden before the transaction error is raised.
        errorState.setValue(null);
        // Only a BackendException carries a transaction id; for any other failure it is null.
        String transactionId = exception instanceof BackendException ? ((BackendException) exception).transactionId : null;
        errorEvent.setValue(new TechnicalException(text != null ? text : exception.getMessage(), exception, null,
                transactionId));
    }

    /** Hides the error, so the card can be entered again. */
    public static void resetState(TokenizationRequestViewModel viewModel) {
        viewModel.errorState.setValue(null);
    }

    @Override
    protected void onCleared() {
        // shutdownNow interrupts a request still running and drops any queued retry.
        executor.shutdownNow();
    }
}
