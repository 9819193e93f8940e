/*
 * Creates TokenizationRequestViewModel with the stored Application. The check uses
 * isAssignableFrom, so a request for that class or for any supertype it extends, such as ViewModel
 * itself, gets a new instance. Any other class throws IllegalStateException.
 */
package app.mitefen.actions;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

public final class TokenizationViewModelFactory implements ViewModelProvider.Factory {
    public final Application application;

    public TokenizationViewModelFactory(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        this.application = application;
    }

    @Override // androidx.lifecycle.ViewModelProvider.Factory
    public <T extends ViewModel> T create(Class<T> cls) {
        Intrinsics.checkNotNullParameter(cls, "modelClass");
        if (cls.isAssignableFrom(TokenizationRequestViewModel.class)) {
            return (T) new TokenizationRequestViewModel(this.application);
        }
        throw new IllegalStateException("Check failed.".toString());
    }
}
