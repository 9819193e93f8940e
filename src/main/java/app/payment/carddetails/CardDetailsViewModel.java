package app.payment.carddetails;

import androidx.lifecycle.ViewModel;

import app.net.SingleLiveEvent;

import androidx.lifecycle.MutableLiveData;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;

import java.util.Collection;
import java.util.Iterator;

/**
 * A view model for entering a credit card expiration date and a CVV code.
 *
 * @property dateModel Data model for a credit card expiration date
 * @property cvvModel Data model for a credit card CVV code
 * @property completedEvent Event emitted when the CVV and date have been entered correctly
 * @property dateErrorEvent Event emitted when the expiration date is invalid
 * @property cvvErrorEvent Event emitted when the CVV code is incomplete
 * @property dateText Emits the current [dateModel] string on changes
 * @property cvvText Emits the current [cvvModel] string on changes
 * @property isFormValid Emits `true` when both the date and the CVV are valid.
 */
public final class CardDetailsViewModel extends ViewModel {
    /**
     * Starts false. The constructor recomputes it from the given models.
     */
    public final MutableLiveData<Boolean> isFormValid = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<String> dateText = new MutableLiveData<>();
    public final CreditCardDateModel dateModel;
    public final CreditCardCvvModel cvvModel;
    public final SingleLiveEvent<Object> completedEvent = new SingleLiveEvent<>();
    public final MutableLiveData<String> cvvText = new MutableLiveData<>();
    public final boolean showErrorsEagerly;
    public final SingleLiveEvent<Object> dateErrorEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Object> cvvErrorEvent = new SingleLiveEvent<>();

    public CardDetailsViewModel(CreditCardDateModel creditCardDateModel,
                                CreditCardCvvModel creditCardCvvModel, boolean showErrorsEagerly) {
        super();
        dateModel = creditCardDateModel;
        cvvModel = creditCardCvvModel;
        this.showErrorsEagerly = showErrorsEagerly;
        cvvText.postValue(creditCardCvvModel.cvv);
        dateText.postValue(creditCardDateModel.date);
        // Runs after both models are assigned, because it reads both.
        updateFormValidity();
    }

    public final void updateFormValidity() {
        boolean dateValid = dateModel.isValid();
        boolean cvvComplete = cvvModel.isCvvComplete();
        isFormValid.postValue(dateValid && cvvComplete);
    }

    public final void emitErrors(boolean eagerly) {
        // Errors are suppressed only when showErrorsEagerly is set and the caller does not force them
        int emit = showErrorsEagerly && !eagerly ? 0 : 1;
        // At most one event fires per call. The date is checked before the CVV, so a CVV error can
        // only appear once the date is valid.
        if (!dateModel.isValid()) {
            if (emit != 0) {
                dateErrorEvent.setValue(null);
            }
        } else if (!cvvModel.isCvvComplete()) {
            if (emit != 0) {
                cvvErrorEvent.setValue(null);
            }
        } else {
            // completedEvent is not gated by the emit flag.
            completedEvent.setValue(null);
        }
    }

    /**
     * Validates a partial expiration date for card. A three-character input is valid when appending
     * some digit from 0 to 9 yields a valid date; any other input is validated as it is.
     *
     * @param str A section of the date as a string
     * @return `true` when the expiration date string is valid
     */
    public final boolean isPartialDateValid(CharSequence str) {
        // A three-character prefix passes when any of the ten appended digits gives a valid date.
        // For example, "123" tries "1230" through "1239" and stops at the first valid one.
        if (str.length() == 3) {
            boolean anyValid = false;
            IntProgression range = new IntRange(0, 9);
            // 0..9 is never empty, so the loop always runs.
            if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                Iterator it = range.iterator();
                String candidate;
                do {
                    if (!((IntProgressionIterator) it).hasNext()) {
                        return anyValid;
                    }
                    int digit = ((IntIterator) it).nextInt();
                    candidate = "" + str + digit;
                } while (!new CreditCardDateModel(candidate.toString()).isValid());
                anyValid = true;
            }
            return anyValid;
        }
        // Other lengths, including shorter prefixes, must already be valid dates on their own.
        return new CreditCardDateModel(str.toString()).isValid();
    }
}
