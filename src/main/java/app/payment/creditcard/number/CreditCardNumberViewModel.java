/*
 * Holds the number step's view state as LiveData. CreditCardNumberFragment.updateCardNumber writes
 * it and the same fragment's observers read it.
 */
package app.payment.creditcard.number;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

/**
 * View model for [CreditCardNumberFragment].
 */
public final class CreditCardNumberViewModel extends ViewModel {

    // Number input
    public final MutableLiveData<String> number = new MutableLiveData<>();
    public final MutableLiveData<Integer> numberLength = new MutableLiveData<>();
    public final MutableLiveData<List<Integer>> numberSpaces = new MutableLiveData<>();
    public final MutableLiveData<List<Integer>> logos = new MutableLiveData<>(null);
    /**
     * Filled from numberHint and read as a string resource for the logo message. Null hides the
     * message.
     */
    public final MutableLiveData<Integer> cvvLength = new MutableLiveData<>(null);
    /**
     * Starts false, so next stays hidden until a valid number is posted.
     */
    public final MutableLiveData<Boolean> nextVisible = new MutableLiveData<>(false);
}
