/*
 * Shows an error screen with a title, a message and one action button. The constructor inflates
 * the layout into this view and looks up the three children. Each showError call then fills them
 * in, wires the button to the given callback and fades the view in.
 */
package ch.datatrans.payment.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CommonUtilsKt;

import ch.datatrans.payment.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.net.StringResolver;

/**
 * View that shows an error with a title, a message and an action button.
 */
public final class ErrorView extends LinearLayout {

    public final TextView title;
    public final TextView message;
    public final Button button;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated with this view as its root, so the children are attached
        // directly; the findViewById calls below depend on this running first.
        LayoutInflater.from(context).inflate(R.layout.dtpl_error_view, this);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        title = findViewById(R.id.title);
        message = findViewById(R.id.message);
        button = findViewById(R.id.button);
    }

    public void showError(int titleRes, StringResolver message, boolean retryable, final Function0<Unit> buttonAction) {
        title.setText(titleRes);
        // Posting delays the focus event until the new title text has been laid out.
        title.post(() -> {
            title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        });

        CommonUtilsKt.setUiText(this.message, message);
        // The retryable flag only picks the label, retry or OK; the button runs the same callback
        // either way.
        button.setText(retryable ? R.string.error_alert_retry : R.string.error_alert_ok);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonAction.invoke();
            }
        });

        // Alpha is reset to zero on each call, so repeated errors replay the fade-in.
        setAlpha(0F);
        animate().alpha(1F);
    }
}
