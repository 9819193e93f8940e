/*
 * Lets the user write a support message, together with an email field, and sends it in the
 * background. A click checks that the message is not empty. It then hides the keyboard, disables
 * the button, shows a progress dialog and submits the send to the injected executor.
 * SendMessageCallback receives the outcome along with the dialog.
 */
package ch.dravitor.mobile.android.ui.settings.support;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import app.account.service.SupportService;
import app.ui.base.ToolbarActivity;
import app.ui.support.SendMessageCallback;
import app.ui.util.DialogUtils;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.ui.KeyboardUtils;
import app.inject.annotation.Inject;

import java.util.concurrent.Callable;

public class SendMessageActivity extends ToolbarActivity {

  @Inject
  public SupportService supportService;

  @Inject
  public ListeningExecutorBase dispatch;

  @Inject(R.id.supportMessageInputLayout)
  public TextInputLayout supportMessageInputLayout;

  @Inject(R.id.supportMessageEditText)
  public TextInputEditText supportMessageEditText;

  @Inject(R.id.supportEmailEditText)
  public TextInputEditText supportEmailEditText;

  @Inject(R.id.sendSupportRequestButton)
  public Button sendSupportRequestButton;

  @Override
  public String getToolbarTitle() {
    return getString(R.string.write_support_request);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_support_message);
    App.bindActivity(this);

    // The hint appears 200 ms after the message field gains focus. Losing focus cancels a show
    // that is still pending and clears the hint, so quick focus changes never leave it visible.
    Runnable setHintText = () -> supportMessageEditText.setHint(R.string.support_email_enter);
    if (supportMessageEditText != null) {
      supportMessageEditText.setOnFocusChangeListener((v, hasFocus) -> {
        if (hasFocus) {
          supportMessageEditText.postDelayed(setHintText, 200);
        } else {
          supportMessageEditText.removeCallbacks(setHintText);
          supportMessageEditText.setHint("");
        }
      });
    }

    sendSupportRequestButton.setOnClickListener(this::sendSupportRequest);
  }

  public void sendSupportRequest(View v) {
    CharSequence message = supportMessageEditText.getText();
    String customerEmail = supportEmailEditText.getText().toString();

    // An empty or null message only sets the required error on the layout, and nothing is sent.
    if (TextUtils.isEmpty(message)) {
      supportMessageInputLayout.setError(getString(R.string.required));
    } else {
      KeyboardUtils.hideKeyboard(supportMessageInputLayout);
      // Disabled before submitting, so a second tap cannot send the message again while the
      // request runs.
      sendSupportRequestButton.setEnabled(false);

      AlertDialog progressDialog = DialogUtils.createProgressDialog(this, getString(R.string.transmitting));
      progressDialog.show();
      // The message is captured as it was at the click, but converted to a String only inside the
      // callable, which runs on the executor.
      Callable callable = () -> supportService.sendSupportEmail(message.toString(), customerEmail);
      ListeningExecutorService executor = dispatch.executor;
      HandlerFactory handlerFactory = dispatch.handlerFactory;
      ListenableFuture future = executor.submit(callable);
      // ChainedFuture, built with the same executor and the handler factory, passes the outcome to
      // SendMessageCallback, which also holds the progress dialog.
      new ChainedFuture<>(future, executor, handlerFactory).addListener(new SendMessageCallback(this, progressDialog));
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Hides the keyboard whenever the screen stops being visible.
    KeyboardUtils.hideKeyboard(supportMessageInputLayout);
  }
}
