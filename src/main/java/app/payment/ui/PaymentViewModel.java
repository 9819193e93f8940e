/*
 * Holds the UI state of the payment bottom sheet as LiveData for BasePaymentActivity to observe.
 * The MutableLiveData fields keep their last value and replay it to new observers, while
 * backPressed and closeRequest are SingleLiveEvent streams for one-off signals. The setters,
 * showError, clearError, requestBack and showToolbarTitle all use setValue, so they must be called
 * on the main thread.
 */
package app.payment.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.net.SingleLiveEvent;
import app.payment.request.PaymentRepository;
import app.payment.sdk.web.WebProcess;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final  class PaymentViewModel extends ViewModel {
   public PaymentRepository repository;
   /**
    * Each of these starts with no value, so its observer first runs only after a setter or a
    * direct setValue.
    */
   public final MutableLiveData<Boolean> backButtonVisible = new MutableLiveData<>();
   public final MutableLiveData<Boolean> loadingVisible = new MutableLiveData<>();
   public final MutableLiveData<Boolean> forcedToWhite = new MutableLiveData<>();
   /** Whether the footer line below the screen is shown; each payment method screen sets it. */
   public final MutableLiveData<Boolean> footerVisible = new MutableLiveData<>();
   /**
    * Holds the one error currently on screen; each showError replaces the previous value.
    */
   public final MutableLiveData<ErrorModel> errorModel = new MutableLiveData<>();
   public final MutableLiveData<ToolbarTitleModel> toolbarTitle = new MutableLiveData<>();
   /**
    * Carries no data; only the fact that it fired matters.
    */
   public final SingleLiveEvent<Unit> backPressed = new SingleLiveEvent<>();
   public final SingleLiveEvent<Unit> closeRequest = new SingleLiveEvent<>();
   /** The page that closeRequest opens. */
   public WebProcess webProcess;

   // Bit 2 of flags defaults centered to true, bit 4 defaults contentDescription to null
   public static void showToolbarTitle(PaymentViewModel viewModel, CharSequence title, boolean centered, String contentDescription, int flags) {
      // Example: flags 6 sets both bits, so the title is shown centered with no content
      // description, whatever centered and contentDescription were passed. Flags 0 uses both
      // arguments as given.
      int centeredFlag = flags & 2;
      boolean isCentered;
      if (centeredFlag != 0) {
         isCentered = true;
      } else {
         isCentered = centered;
      }

      if ((flags & 4) != 0) {
         contentDescription = null;
      }

      // The null check on title runs after the flag handling, so a null title throws whatever the
      // flags are.
      Intrinsics.checkNotNullParameter(title, "title");
      // LiveData doesn't compare values, so an equal ToolbarTitleModel still triggers the
      // observer.
      viewModel.toolbarTitle.setValue(new ToolbarTitleModel(title, isCentered, contentDescription));
   }

   public final void clearError() {
      // null is the no-error state that onBackPressed tests for through errorModel.getValue().
      this.errorModel.setValue((ErrorModel)null);
   }

   public final void showError(ErrorModel errorModel) {
      Intrinsics.checkNotNullParameter(errorModel, "errorModel");
      this.errorModel.setValue(errorModel);
   }

   public final void requestBack() {
      // The emitted value is null; onBackPressedEvent ignores it.
      this.backPressed.setValue((Unit)null);
   }

   public final void setBackButtonVisible(boolean isVisible) {
      // The argument is boxed, so after this call backButtonVisible never holds null, which
      // onBackButtonVisibilityChanged requires.
      this.backButtonVisible.setValue(isVisible);
   }

   public final void setFooterVisible(boolean isVisible) {
      this.footerVisible.setValue(isVisible);
   }

   public final void setLoading(boolean isLoading) {
      this.loadingVisible.setValue(isLoading);
   }

   /**
    * Value object for one toolbar title. equals and hashCode use all three fields, and a null
    * contentDescription equals only another null.
    */
   public static final class ToolbarTitleModel {
      public final CharSequence title;
      public final boolean centered;
      public final String contentDescription;

      public ToolbarTitleModel(CharSequence title, boolean centered, String contentDescription) {
         super();
         Intrinsics.checkNotNullParameter(title, "title");
         this.title = title;
         this.centered = centered;
         this.contentDescription = contentDescription;
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof PaymentViewModel.ToolbarTitleModel)) {
            return false;
         } else {
            PaymentViewModel.ToolbarTitleModel model = (PaymentViewModel.ToolbarTitleModel)other;
            if (!Intrinsics.areEqual(this.title, model.title)) {
               return false;
            } else if (this.centered != model.centered) {
               return false;
            } else {
               return Intrinsics.areEqual(this.contentDescription, model.contentDescription);
            }
         }
      }

      public int hashCode() {
         int titleHash = this.title.hashCode();
         int centeredHash = this.centered ? 1 : 0;
         String description = this.contentDescription;
         int descriptionHash = 0;
         if (description != null) {
            descriptionHash = description.hashCode();
         }

         // Combines the fields with the usual multiplier of 31. For example, centered true with no
         // description gives (titleHash*31 + 1)*31 + 0, because a null description hashes as 0.
         return ((titleHash * 31 + centeredHash) * 31 + descriptionHash);
      }

      public String toString() {
         // Produces, for example, ToolbarTitleModel(title=Pay, centered=true,
         // contentDescription=null).
         StringBuilder builder = (new StringBuilder()).append("ToolbarTitleModel(title=").append(this.title).append(", centered=").append(this.centered).append(", contentDescription=");
         String description = this.contentDescription;
         builder = builder.append(description);
         builder.append(')');
         return builder.toString();
      }
   }
}
