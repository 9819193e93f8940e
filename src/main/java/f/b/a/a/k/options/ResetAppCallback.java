package f.b.a.a.k.options;

import android.content.Intent;
import android.content.SharedPreferences;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;

import app.device2.DeviceService;

import d.b.k.h_2;

import g.c.b.d.a.g_2;

public class ResetAppCallback implements g_2 {

    public final OptionsFragment fragment;

    public final h_2 progressDialog;

    public ResetAppCallback(OptionsFragment fragment, h_2 progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void b(Object result) {
        // Clear storage
        DeviceService.clearAllData();

        SharedPreferences pref = App.getComponent().preferences().getSharedPreferences();
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("hasSeenOnBoarding", true);
        edit.commit();

        Intent intent = new Intent(fragment.l(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("strLogin", true);
        progressDialog.dismiss();

        fragment.P0(intent);
    }

    @Override
    public void a(Throwable error) {
        progressDialog.dismiss();

        fragment.showErrorDialog(fragment.I(R.string.error_global_title),
                fragment.I(R.string.error_global_message), error);
    }
}
