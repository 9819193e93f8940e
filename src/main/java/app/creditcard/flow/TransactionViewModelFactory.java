/*
 * Builds the fragment-scoped CreditCardFlowViewModel around a given payment request; FlowFragment
 * passes it a copy of the shared request.
 */
package app.creditcard.flow;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.payment.model.PaymentRequest;

import kotlin.jvm.internal.Intrinsics;

public final class TransactionViewModelFactory implements ViewModelProvider.Factory {
   public final PaymentRequest transactionModel;

   public TransactionViewModelFactory(PaymentRequest transactionModel) {
      Intrinsics.checkNotNullParameter(transactionModel, "transactionModel");
      this.transactionModel = transactionModel;
   }

   @Override
   public <T extends ViewModel> T create(Class<T> modelClass) {
      Intrinsics.checkNotNullParameter(modelClass, "modelClass");
      // Accepts only CreditCardFlowViewModel or one of its supertypes; any other requested class
      // throws IllegalStateException.
      if (!modelClass.isAssignableFrom(CreditCardFlowViewModel.class)) {
         throw new IllegalStateException("Check failed.".toString());
      }
      // Each call builds a new model around the same stored request.
      return (T) new CreditCardFlowViewModel(this.transactionModel);
   }
}
