/*
 * Keeps the e-mail verification markers of a MyProfileFragment in step with typing, comparing each
 * finished edit with the record this watcher was built from; only afterTextChanged does any work.
 */
package profile.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.customer.model.CustomerRecord;

/**
 * Updates the verification state views while the registration e-mail is edited.
 */
public class EmailTextWatcher implements TextWatcher {
    /**
     * Record from the load that installed this watcher; a newer load installs a new watcher rather
     * than updating this one.
     */
    public final CustomerRecord customer;
    public final MyProfileFragment outer;

    public EmailTextWatcher(MyProfileFragment myProfileFragment, CustomerRecord customerRecord) {
        this.outer = myProfileFragment;
        this.customer = customerRecord;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Retyping the record's own address re-validates it and restores the state that record
        // implies: verified with the button off when marketing is set, otherwise not confirmed
        // with the button on.
        if (editable.toString().equals(this.customer.label)) {
            this.outer.validateEmail(this.outer.tilEmailContainer, this.outer.cbEmail);
            if (this.customer.marketing) {
                this.outer.vEmailVerified.setVisibility(View.VISIBLE);
                this.outer.vEmailNotConfirmed.setVisibility(View.GONE);
                this.outer.btnEmailValidation.setEnabled(false);
                return;
            }
            this.outer.vEmailVerified.setVisibility(View.GONE);
            this.outer.vEmailNotConfirmed.setVisibility(View.VISIBLE);
            this.outer.btnEmailValidation.setEnabled(true);
            return;
        }
        this.outer.btnEmailValidation.setEnabled(true);
        this.outer.vEmailVerified.setVisibility(View.GONE);
        this.outer.vEmailNotConfirmed.setVisibility(View.GONE);
    }
}
