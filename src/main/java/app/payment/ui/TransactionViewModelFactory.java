/*
 * Creates the TransactionViewModel for a ViewModelProvider from a transaction, its PostFinance
 * info and a recurrency flag, all fixed at construction. The transaction and the PostFinance info
 * are checked for null before they are stored.
 */
package app.payment.ui;

import app.payment.core.postfinance.PostFinanceInfo;

import ch.datatrans.payment.api.Transaction;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

public final  class TransactionViewModelFactory implements ViewModelProvider.Factory {
   public final Transaction transaction;
   public final PostFinanceInfo postFinanceInfo;
   public final boolean postFinanceRecurrencyEnabled;

   public TransactionViewModelFactory(Transaction transaction, PostFinanceInfo postFinanceInfo, boolean postFinanceRecurrencyEnabled) {
      super();
      Intrinsics.checkNotNullParameter(transaction, "transaction");
      Intrinsics.checkNotNullParameter(postFinanceInfo, "postFinanceInfo");
      this.transaction = transaction;
      this.postFinanceInfo = postFinanceInfo;
      this.postFinanceRecurrencyEnabled = postFinanceRecurrencyEnabled;
   }

   @Override
   public <T extends ViewModel> T create(Class<T> modelClass) {
      Intrinsics.checkNotNullParameter(modelClass, "modelClass");
      boolean isSupported;
      // isAssignableFrom accepts TransactionViewModel and every supertype of it, so a request for
      // ViewModel itself also gets a TransactionViewModel. Any other class throws below.
      if (modelClass.isAssignableFrom(TransactionViewModel.class)) {
         isSupported = true;
      } else {
         isSupported = false;
      }

      if (isSupported) {
         // Each call builds a new instance from the same three stored values; the ViewModelStore
         // is what keeps one instance per owner.
         return (T)(new TransactionViewModel(transaction, postFinanceInfo, postFinanceRecurrencyEnabled));
      } else {
         // This is the error Kotlin's check() throws, with the fixed message "Check failed." and
         // no mention of the requested class.
         throw new IllegalStateException("Check failed.".toString());
      }
   }
}
