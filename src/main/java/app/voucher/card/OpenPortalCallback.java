/*
 * Opens the voucher portal URL from a background task with an ACTION_VIEW intent. On failure it
 * passes the error and a generic error string to the host activity's error handler.
 */
package app.voucher.card;

import android.content.Intent;
import android.net.Uri;

import ch.dravitor.mobile.android.R;

import com.google.common.util.concurrent.FutureCallback;

public class OpenPortalCallback implements FutureCallback {
  public final VoucherCardFragment fragment;

  public OpenPortalCallback(VoucherCardFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSuccess(Object result) {
    // Raw-typed result; it must be a String URL.
    String url = (String) result;

    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    fragment.startActivity(intent);
  }

  @Override
  public void onFailure(Throwable t) {
    fragment.hostActivity.errorHandler.handleError(null, fragment.getString(R.string.error), t);
  }
}
