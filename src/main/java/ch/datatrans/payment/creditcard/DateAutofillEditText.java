package ch.datatrans.payment.creditcard;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.autofill.AutofillValue;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Calendar;
import java.util.Locale;

/**
 * A field that can take a card's expiry date from autofill: given as a date, it is written as
 * MMYY text, e.g. July 2025 as "0725".
 */
public final class DateAutofillEditText extends AppCompatEditText {
    private boolean isDate;

    public DateAutofillEditText(Context context) {
        this(context, null);
    }

    public DateAutofillEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
    }

    /** Whether the field takes an expiry date. */
    public void setDate(boolean isDate) {
        this.isDate = isDate;
        if (isDate && Build.VERSION.SDK_INT >= 26) {
            setAutofillHints(View.AUTOFILL_HINT_CREDIT_CARD_EXPIRATION_DATE);
        }
    }

    @Override
    public int getAutofillType() {
        return isDate ? View.AUTOFILL_TYPE_DATE : super.getAutofillType();
    }

    @Override
    public void autofill(AutofillValue value) {
        if (isDate && value.isDate()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(value.getDateValue());
            setText(String.format(Locale.US, "%02d%02d", calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.YEAR) % 100));
        } else {
            super.autofill(value);
        }
    }
}
