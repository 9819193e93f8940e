package ch.datatrans.payment.creditcard;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Collections;
import java.util.List;

import app.creditcard.flow.DividerSpan;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A digits field that shows a gap after each of the divider positions, e.g. "4111 1111 ..." for
 * [4, 8, 12], without the gaps being part of the text.
 */
public final class PlaceholderTextField extends AppCompatEditText {
    private List<Integer> dividerSpaces = Collections.emptyList();
    private TextWatcher afterTextWatcher;

    public PlaceholderTextField(Context context) {
        this(context, null);
    }

    public PlaceholderTextField(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                applyDividers(s);
            }
        });
    }

    /** Text equal to the shown one is ignored; other text is set with the cursor at its end. */
    @Override
    public void setText(CharSequence text, BufferType type) {
        Editable current = getText();
        if (current != null && text != null && TextUtils.equals(current, text)) {
            return;
        }
        super.setText(text, type);
        if (text != null && getText() != null) {
            setSelection(getText().length());
        }
    }

    public void setDividerSpaces(List<Integer> dividerSpaces) {
        this.dividerSpaces = dividerSpaces;
        applyDividers(getText());
    }

    public void setMaxLength(int maxLength) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /** Calls the function with the text after every change; it replaces the one set before. */
    public void setAfterTextWatcher(Function1<Editable, Unit> watcher) {
        if (afterTextWatcher != null) {
            removeTextChangedListener(afterTextWatcher);
        }
        afterTextWatcher = afterChange(watcher);
        addTextChangedListener(afterTextWatcher);
    }

    private void applyDividers(Editable text) {
        if (text == null) {
            return;
        }
        for (DividerSpan span : text.getSpans(0, text.length(), DividerSpan.class)) {
            text.removeSpan(span);
        }
        for (int position : dividerSpaces) {
            // the span covers the digit before the gap
            if (position > 0 && position < text.length()) {
                text.setSpan(new DividerSpan(), position - 1, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** A text watcher that only reports the text after each change. */
    public static TextWatcher afterChange(Function1<Editable, Unit> watcher) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                watcher.invoke(s);
            }
        };
    }
}
