package profile.ui;

import g.c.b.d.a.g_2;

/**
 * Reloads the stored personal data once the account sync has finished.
 */
public class ReloadCallback implements g_2<Void> {
    public final MyProfileFragment fragment;

    public ReloadCallback(MyProfileFragment myProfileFragment) {
        this.fragment = myProfileFragment;
    }

    @Override
    public void a(Throwable error) {
    }

    /**
     * Rereads the stored record so the e-mail views reflect what the sync has just saved.
     */
    @Override
    public void b(Void result) {
        MyProfileFragment.reloadPersonalData(this.fragment);
    }
}
