package profile.ui;

import com.google.common.util.concurrent.FutureCallback;

/**
 * Reloads the stored personal data once the account sync has finished.
 */
public class ReloadCallback implements FutureCallback<Void> {
    public final MyProfileFragment fragment;

    public ReloadCallback(MyProfileFragment myProfileFragment) {
        this.fragment = myProfileFragment;
    }

    @Override
    public void onFailure(Throwable error) {
    }

    /**
     * Rereads the stored record so the e-mail views reflect what the sync has just saved.
     */
    @Override
    public void onSuccess(Void result) {
        MyProfileFragment.reloadPersonalData(this.fragment);
    }
}
