package app.voucher.card;

import android.content.Intent;
import android.net.Uri;

import ch.dravitor.mobile.android.R;

import g.c.b.d.a.g_2;

/**
 * Opens the fetched voucher URL in an external viewer; errors go to the host activity's error
 * handler.
 */
public class OpenPortalCallback implements g_2 {
  public final VoucherCardFragment fragment;

  public OpenPortalCallback(VoucherCardFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void b(Object result) {
    String url = (String) result;

    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    fragment.P0(intent);
  }

  @Override
  public void a(Throwable t) {
    fragment.hostActivity.errorHandler.handle(null, fragment.I(R.string.error), t);
  }
}
