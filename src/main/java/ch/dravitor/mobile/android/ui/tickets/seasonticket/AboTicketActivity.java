/*
 * Shows a season ticket from a DetailedPurchase passed in the intent: its sku as a QR code, its
 * signature as text, and the holder's name and birth date. The window is set to full brightness
 * while the ticket is shown. The stored customer record is loaded on the injected executor. When
 * that record is version 2, its note is decoded from Base64 into the holder's photo; otherwise the
 * photo view is hidden.
 */
package ch.dravitor.mobile.android.ui.tickets.seasonticket;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.customer.model.Customer;
import app.customer.model.CustomerRecord;
import app.customer.serializer.CustomerStorage;
import app.billing.model.DetailedPurchase;
import app.ui.base.ToolbarActivity;
import app.ui.base.callback.ActivityBoundCallback;
import app.ui.util.DateFormats;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.cards.torrabex.QrCodeImageView;
import ch.dravitor.mobile.android.ui.cards.torrabex.TwoRowsView;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.inject.annotation.Inject;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;

public class AboTicketActivity extends ToolbarActivity {
  /**
   * Intent extra key under which the DetailedPurchase is expected; onCreate reads the extra by the
   * same string written as a literal.
   */
  public static String EXTRA_ABO_TICKET = "abo.ticket";

  @Inject
  public CustomerStorage personalDataStorage;
  @Inject
  public ListeningExecutorBase dispatch;

  @Override
  public String getToolbarTitle() {
    return getString(R.string.uabo_code);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    App.bindActivity(this);

    setContentView(R.layout.activity_abo_ticket);

    // Set Brightness to max
    Window window = getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    // 1.0f is the top of the 0 to 1 screenBrightness range, and it applies only to this window.
    layoutParams.screenBrightness = 1.0f;
    window.setAttributes(layoutParams);

    // The extra is required, because every following step reads from details.
    DetailedPurchase details = (DetailedPurchase) getIntent().getSerializableExtra("abo.ticket");

    QrCodeImageView qrCodeImageView = findViewById(R.id.qrCodeImageView);
    ImageView userPhotoImageView = findViewById(R.id.userPhotoImageView);
    TextView ticketCodeTextView = findViewById(R.id.ticketCodeTextView);
    TwoRowsView userInfoView = findViewById(R.id.userInfoView);

    qrCodeImageView.setQrCodeString(details.sku);
    ticketCodeTextView.setText(details.signature);

    Customer customer = details.details;
    // The name is first and last name joined by one space; the birth date goes through the shared
    // date format.
    userInfoView.setTextTop(customer.firstName + " " + customer.lastName);
    userInfoView.setTextBottom(DateFormats.dateFormat.get().format(customer.birthDate));

    // The callback fills or hides userPhotoImageView, a view of this activity, once the customer
    // record is loaded.
    ActivityBoundCallback callback = new ActivityBoundCallback(this) {
      @Override
      public void onError2(Throwable throwable) {
      }

      @Override
      public void onResult(Object result) {
        CustomerRecord record = (CustomerRecord) result;
        // Only version 2 records carry the photo as Base64 data
        if (record.version == 2) {
          // NO_WRAP decoding expects Base64 text without line breaks. decodeStream returns null
          // for bytes it cannot read as an image, which leaves the view without a bitmap.
          byte[] decode = Base64.decode(record.note, Base64.NO_WRAP);
          Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(decode));
          userPhotoImageView.setImageBitmap(bitmap);
        } else {
          userPhotoImageView.setVisibility(View.GONE);
        }
      }
    };
    // The customer record is read on the executor rather than in onCreate, and it reaches the
    // callback through ChainedFuture.
    Callable callable = () -> personalDataStorage.getCustomer();
    ListeningExecutorService executor = dispatch.executor;
    HandlerFactory handlerFactory = dispatch.handlerFactory;
    ListenableFuture future = executor.submit(callable);
    new ChainedFuture<>(future, executor, handlerFactory).addListener(callback);
  }
}
