/*
 * Base activity for the payment bottom sheet that binds a PaymentViewModel's LiveData to the
 * window's views. The view model is resolved lazily from the activity's own ViewModelStore through
 * the two nested getters. onCreate calls observeViewModel, so each LiveData change reaches a
 * static handler that updates the action bar, loading box, footer, bottom sheet background,
 * toolbar title or error display. Both the system back button and the up arrow end in
 * popBackStackOrFinish with a CloseActivityAction, but only the system path is blocked by errors
 * and loading. Subclasses supply isTablet and onFooterUpdate.
 */
package app.payment.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.autofill.AutofillManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelStore;

import app.util.CommonUtilsKt;
import app.payment.core.WebDialogFragment;

import ch.datatrans.payment.R;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import java.util.Locale;

public abstract class BasePaymentActivity extends BottomSheetActivity {
   /**
    * Nothing is created until the first getViewModel call, when the two getters ask the activity
    * for its store and default factory. Later calls return the same instance, which survives
    * configuration changes because the store does.
    */
   public final Lazy<PaymentViewModel> viewModelLazy;

   public BasePaymentActivity() {
      ViewModelFactoryGetter factoryGetter = new ViewModelFactoryGetter(this);
      // getOrCreateKotlinClass turns the Java class into the KClass that ViewModelLazy uses as its
      // key.
      this.viewModelLazy = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(PaymentViewModel.class), new ViewModelStoreGetter(this), factoryGetter);
   }

   public static final void onLoadingVisibilityChanged(BasePaymentActivity activity, Boolean visible) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      // A null visible value throws here, so loadingVisible must only hold non-null Booleans;
      // setLoading always stores one.
      Intrinsics.checkNotNullExpressionValue(visible, "visible");
      activity.setLoadingVisible((boolean)visible);
      // The loading announcement is made only when the box is being shown.
      if (visible) {
         activity.findViewById(R.id.loadingBox).announceForAccessibility(activity.getText(R.string.accessibility_loading));
      }
   }

   public static final void onBackButtonVisibilityChanged(BasePaymentActivity activity, Boolean visible) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      // As with loading, a null value throws; setBackButtonVisible always boxes a non-null
      // Boolean.
      Intrinsics.checkNotNullExpressionValue(visible, "visible");
      boolean isVisible = visible;
      ActionBar actionBar = activity.getSupportActionBar();
      if (actionBar != null) {
         // Passing false also hides the arrow. The custom indicator is only set when the arrow is
         // shown, so a hidden arrow keeps whatever indicator was last set.
         actionBar.setDisplayHomeAsUpEnabled(isVisible);
         if (isVisible) {
            actionBar.setHomeAsUpIndicator(R.drawable.dtpl_arrow_back);
         }
      }
   }

   /** Shows or hides the footer line, label and icon together. */
   public static final void onFooterVisibilityChanged(BasePaymentActivity activity, Boolean visible) {
      // Boolean.TRUE.equals maps both false and null to GONE, so unlike the other Boolean handlers
      // this one accepts a null value.
      int visibility = Boolean.TRUE.equals(visible) ? View.VISIBLE : View.GONE;
      activity.footerLabel.setVisibility(visibility);
      activity.footerIcon.setVisibility(visibility);
   }

   public static final void onForcedToWhiteChanged(BasePaymentActivity activity, Boolean forcedToWhite) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      Intrinsics.checkNotNullExpressionValue(forcedToWhite, "forcedToWhite");
      boolean isForcedToWhite = (Boolean)forcedToWhite;
      Resources resources = activity.getResources();
      int color;
      // First picks a color resource id, then resolves it to an ARGB int below. For example,
      // forcedToWhite true gives dtpl_bottom_line_text_on_light_background, and that one int then
      // colors both the label text and the icon tint.
      if (isForcedToWhite) {
         color = R.color.dtpl_bottom_line_text_on_light_background;
      } else {
         color = R.color.dtpl_bottom_line_text;
      }

      color = resources.getColor(color);
      TextView footerLabel = activity.footerLabel;
      // This is a Kotlin lateinit check: throwUninitializedPropertyAccessException always throws,
      // so the null assignment after it is never reached. footerLabel, footerIcon and bottomSheet
      // must be assigned before the first forcedToWhite value arrives.
      if (footerLabel == null) {
         Intrinsics.throwUninitializedPropertyAccessException("footerLabel");
         footerLabel = null;
      }

      footerLabel.setTextColor(color);
      ImageView footerIcon = activity.footerIcon;
      if (footerIcon == null) {
         Intrinsics.throwUninitializedPropertyAccessException("footerIcon");
         footerIcon = null;
      }

      footerIcon.setImageTintList(ColorStateList.valueOf(color));
      if (isForcedToWhite) {
         ViewGroup bottomSheet = activity.bottomSheet;
         if (bottomSheet == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bottomSheet");
            bottomSheet = null;
         }

         // -1 is the ARGB int with every bit set, which is opaque white. It replaces the drawable
         // background with a flat fill.
         bottomSheet.setBackgroundColor(-1);
      } else {
         ViewGroup bottomSheet = activity.bottomSheet;
         if (bottomSheet == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bottomSheet");
            bottomSheet = null;
         }

         // Restoring the drawable here means that switching forcedToWhite back to false undoes the
         // flat white fill.
         bottomSheet.setBackgroundResource(R.drawable.dtpl_bottom_sheet_background);
      }
   }

   public final PaymentViewModel getViewModel() {
      // Each call goes through the Lazy; the first one fetches or creates the instance, and every
      // later call returns that same instance.
      return (PaymentViewModel)this.viewModelLazy.getValue();
   }

   /**
    * Registers one observer per LiveData, with this activity as lifecycle owner, so values arrive
    * only while the activity is started or resumed. Each call adds another full set of observers,
    * so it must run once, as onCreate does.
    */
   public final void observeViewModel() {
      this.getViewModel().backButtonVisible.observe(this, (value) -> {
         onBackButtonVisibilityChanged(this, (Boolean)value);
      });
      this.getViewModel().loadingVisible.observe(this, (value) -> {
         onLoadingVisibilityChanged(this, (Boolean)value);
      });
      this.getViewModel().forcedToWhite.observe(this, (value) -> {
         onForcedToWhiteChanged(this, (Boolean)value);
      });
      this.getViewModel().footerVisible.observe(this, (value) -> {
         onFooterVisibilityChanged(this, (Boolean)value);
      });
      this.getViewModel().errorModel.observe(this, (value) -> {
         onErrorModelChanged(this, (ErrorModel)value);
      });
      this.getViewModel().toolbarTitle.observe(this, (value) -> {
         onToolbarTitleChanged(this, (PaymentViewModel.ToolbarTitleModel)value);
      });
      // backPressed and closeRequest are one-off events; their handlers ignore the Unit value,
      // which requestBack sets to null.
      this.getViewModel().backPressed.observe(this, (value) -> {
         onBackPressedEvent(this, (Unit)value);
      });
      this.getViewModel().closeRequest.observe(this, (value) -> {
         onCloseRequest(this, (Unit)value);
      });
   }

   @Override
   public void onBackPressed() {
      // AutofillManager exists only from API 26 on. cancel ends the current autofill session on
      // every back press, even when the press is then swallowed below.
      if (Build.VERSION.SDK_INT >= 26) {
         AutofillManager autofillManager = (AutofillManager)this.getSystemService(AutofillManager.class);
         if (autofillManager != null) {
            autofillManager.cancel();
         }
      }

      boolean hasError;
      if (this.getViewModel().errorModel.getValue() != null) {
         hasError = true;
      } else {
         hasError = false;
      }

      // Back is swallowed while errorModel.getValue() is non-null or loadingVisible.getValue() equals true; a
      // null loading value counts as not loading. super.onBackPressed is never called.
      if (!hasError && !Intrinsics.areEqual(this.getViewModel().loadingVisible.getValue(), true)) {
         FragmentManager fragmentManager = this.getSupportFragmentManager();
         Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
         CommonUtilsKt.popBackStackOrFinish(fragmentManager, new CloseActivityAction(this));
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Window window = this.getWindow();
      if (window != null) {
         window.addFlags(8192);
      }

      // The orientation is fixed only on non-tablet devices, and never on API 26; tablets and API
      // 26 keep the orientation the system gives them.
      if (!this.getResources().getBoolean(R.bool.isTablet) && Build.VERSION.SDK_INT != 26) {
         this.setRequestedOrientation(1);
      }

      // Runs after super.onCreate so the lifecycle owner exists. Values the LiveData already hold
      // are delivered once the activity starts.
      this.observeViewModel();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkNotNullParameter(item, "item");
      // The up arrow enabled by onBackButtonVisibilityChanged goes through the view model's
      // backPressed event to onBackPressedEvent. That path skips the error and loading checks and
      // the autofill cancel in onBackPressed.
      if (item.getItemId() == android.R.id.home) {
         this.getViewModel().requestBack();
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   /**
    * A null locale leaves everything unchanged. Otherwise both the process-wide default Locale and
    * the given context's Resources configuration are changed in place.
    */
   public final void setLocale(Context context, String locale) {
      Intrinsics.checkNotNullParameter(context, "context");
      if (locale != null) {
         // The string is taken as a language code only, so "de" gives language de with no country.
         Locale newLocale = new Locale(locale);
         Locale.setDefault(newLocale);
         Resources resources = context.getResources();
         Configuration configuration = resources.getConfiguration();
         configuration.locale = newLocale;
         resources.updateConfiguration(configuration, resources.getDisplayMetrics());
      }

   }

   @TargetApi(25)
   public final Context wrapContextWithLocale(Context context, String locale) {
      Intrinsics.checkNotNullParameter(context, "context");
      Context result = context;
      if (Build.VERSION.SDK_INT >= 25) {
         result = context;
         if (locale != null) {
            Locale newLocale = new Locale(locale);
            Locale.setDefault(newLocale);
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(newLocale);
            context = context.createConfigurationContext(configuration);
            Intrinsics.checkNotNullExpressionValue(context, "{\n\t\t\tval locale = Locale…ontext(configuration)\n\t\t}");
            result = context;
         }
      }

      return result;
   }

   public static final void onToolbarTitleChanged(BasePaymentActivity activity, PaymentViewModel.ToolbarTitleModel model) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      // model must be non-null, because its fields are read without a check.
      activity.showToolbarTitle(model.title, model.centered, model.contentDescription);
   }

   public static final void onCloseRequest(BasePaymentActivity activity, Unit unit) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      FragmentManager fragmentManager = activity.getSupportFragmentManager();
      Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
      (new WebDialogFragment()).show(fragmentManager, "WEB_FRAGMENT");
   }

   public static final void onErrorModelChanged(BasePaymentActivity activity, ErrorModel errorModel) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      // On tablets an ErrorMessageModel is never displayed; its dismissAction runs at once
      // instead. Every other value goes to showError, including the null that clearError sets.
      if (activity.isTablet() && errorModel instanceof ErrorMessageModel) {
         ((ErrorMessageModel)errorModel).dismissAction.invoke();
      } else {
         activity.showError(errorModel);
      }

   }

   public static final void onBackPressedEvent(BasePaymentActivity activity, Unit unit) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      FragmentManager fragmentManager = activity.getSupportFragmentManager();
      Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
      CommonUtilsKt.popBackStackOrFinish(fragmentManager, new CloseActivityAction(activity));
   }

   /**
    * Called from CloseActivityAction.invoke, which both back paths hand to popBackStackOrFinish.
    */
   public abstract void onFooterUpdate();

   @Override
   public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
      // Returns false without calling super, which skips the default filling of the event with the
      // activity's own text.
      return false;
   }

   /**
    * Read by onErrorModelChanged to decide whether an ErrorMessageModel is shown or dismissed
    * straight away.
    */
   public abstract boolean isTablet();

   public static final class ViewModelFactoryGetter extends Lambda implements Function0 {
      public final ComponentActivity activity;

      public ViewModelFactoryGetter(ComponentActivity activity) {
         super(0);
         this.activity = activity;
      }

      @Override
      public Object invoke() {
         // Supplies the activity's default factory to ViewModelLazy, which builds PaymentViewModel
         // through its no-argument constructor.
         return this.activity.getDefaultViewModelProviderFactory();
      }
   }

   public static final class ViewModelStoreGetter extends Lambda implements Function0 {
      public final ComponentActivity activity;

      public ViewModelStoreGetter(ComponentActivity activity) {
         super(0);
         this.activity = activity;
      }

      @Override
      public Object invoke() {
         // Read only when viewModelLazy is first resolved, so the store is never requested before
         // the first getViewModel call.
         ViewModelStore viewModelStore = this.activity.getViewModelStore();
         Intrinsics.checkNotNullExpressionValue(viewModelStore, "viewModelStore");
         return viewModelStore;
      }
   }
}
