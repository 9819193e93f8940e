/*
 * Hosts the app's main screen: after injection it chooses between onboarding and the tabbed UI,
 * based on pairing state, intent extras, a stored preference flag and purchase migration. Tabs are
 * fragments swapped into one container by showFragment, each tagged and back-stacked under
 * "fragment" plus its menu id, and syncNavSelection reads that name back to keep the bottom bar in
 * step with the back stack. On each resume, messages are loaded in the background and shown, and
 * the returned cancellation is used again on pause.
 */
package ch.dravitor.mobile.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.customer.serializer.CustomerStorage;
import app.device2.DeviceService;
import app.billing.store.PurchaseStore;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.ui.base.EmptyFragment;
import app.ui.base.callback.ActivityBoundCallback;
import app.abo.card.FeatureCardsFragment;
import app.onboarding.OnboardingFragment;
import f.b.a.a.k.options.OptionsFragment;
import profile.ui.MyProfileFragment;
import app.validation.ValidationLauncher;

import ch.dravitor.mobile.android.service.notification.NotificationDisplayService;
import ch.dravitor.mobile.android.service.notification.NotificationsService;
import ch.dravitor.mobile.android.service.notification.model.Cancellation;
import ch.dravitor.mobile.android.service.notification.model.PullMessage;
import ch.dravitor.mobile.android.ui.identify.IdentifyOptionsActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.inject.annotation.Inject;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Main activity that is shown after splash screen.
 */
public class MainActivity extends BaseActivity {

    /**
     * Filled by App.bindActivity in onCreate; none of these can be used before that call.
     */
    @Inject public DeviceService devicePairService;
    @Inject public CustomerStorage personalDataStorage;
    @Inject public PurchaseStore purchaseStorage;
    @Inject public NotificationDisplayService notificationDisplayService;
    @Inject public NotificationsService notificationsService;
    @Inject public ListeningExecutorBase dispatch;

    /**
     * Set only when onCreate reaches the main UI branch and left null on every onboarding path,
     * which is why showFragment and syncNavSelection check for null.
     */
    public BottomNavigationView bottomNavigation;
    public Group bottomNavGroup;

    public AppBarLayout appBar;
    public Toolbar toolbar;
    public ImageView appLogo;
    public TextView toolbarTitle;
    public View toolbarShadow;
    /**
     * Handle from the last message display started in onResume, cancelled in onPause.
     */
    public Cancellation pendingCancellation = null;

    /**
     * A null or empty title shows the logo instead of the text, so passing "" brings back the
     * default toolbar look.
     */
    public void setTitleText(String title) {
        if (title == null || title.isEmpty()) {
            appLogo.setVisibility(View.VISIBLE);
            toolbarTitle.setVisibility(View.GONE);
        } else {
            appLogo.setVisibility(View.GONE);
            toolbarTitle.setText(title);
            toolbarTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Injection has to run before the injected services are read below; devicePairService
        // would otherwise still be null at the pairing check.
        App.bindActivity(this);

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        appLogo = findViewById(R.id.appLogo);
        toolbarShadow = findViewById(R.id.toolbarShadow);
        appBar = findViewById(R.id.appBar);
        appLogo.setVisibility(View.VISIBLE);
        toolbarTitle.setVisibility(View.GONE);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        final boolean devicePaired = devicePairService.isPaired();
        Intent intent = getIntent();
        final boolean openProfile = intent.getBooleanExtra("strPinf", false);

        final boolean startLogin = intent.getBooleanExtra("strLogin", false);
        /// Device not paired yet - show onboarding.
        if (!devicePaired) {
            showOnboarding();
            // The login flow is started over the onboarding screen, and only when the intent asked
            // for it.
            if (startLogin) {
                App.getComponent().getLoginAboManager().startValidation(this, ValidationLauncher.ValidationMode.STAND_ALONE);
            }
            return;
        }

        final boolean startScanner = intent.getBooleanExtra("strIdentify", false);

        /// User needs to identify himself and has not scanned anything yet.
        if (startScanner && !personalDataStorage.preferences.getPreferences().getBoolean("38dTkpajof", false)) {
            // Onboarding is put in the container first, so it is the screen behind the identify
            // flow.
            showOnboarding();
            startActivity(new Intent(this, IdentifyOptionsActivity.class));
            return;
        }

        // Purchases not migrated yet - show onboarding
        if (!purchaseStorage.isMigrated()) {
            showOnboarding();
            return;
        }

        // Show the main UI with bottom navigation.
        bottomNavGroup = findViewById(R.id.bottom_nav_with_shadow);
        bottomNavigation = findViewById(R.id.bottom_navigation_view);
        bottomNavigation.clearAnimation();
        // Tab taps go through onNavItemSelected, and every back stack change re-syncs the selected
        // item.
        bottomNavigation.setOnNavigationItemSelectedListener(this::onNavItemSelected);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this::syncNavSelection);

        if (openProfile) {
            showFragment(new MyProfileFragment(), R.id.nav_profile);
        } else {
            Fragment f = new FeatureCardsFragment();
            // An int extra under this key is handed to the home fragment as an argument and then
            // removed, so later reads of getIntent() no longer carry it; a value of another type
            // reads as 0.
            if (intent.hasExtra("akdmaJJ123asdsd")) {
                int req = intent.getIntExtra("akdmaJJ123asdsd", 0);
                Bundle args = new Bundle();
                args.putInt("akdmaJJ123asdsd", req);
                f.setArguments(args);
                intent.removeExtra("akdmaJJ123asdsd");
            }
            showFragment(f, R.id.nav_home);
        }

        // commit is asynchronous, so the back stack may not yet hold the fragment just shown; the
        // back stack listener repeats the sync once it does.
        syncNavSelection();
    }

    /**
     * Always returns true, so the tapped item shows as selected even when its id matches no branch
     * and nothing is shown. Home falls back to onboarding while purchases are not migrated; bonus
     * and news both show an empty fragment.
     */
    public boolean onNavItemSelected(MenuItem item) {
        BaseFragment targetFragment = null;
        int id = item.getItemId();
        if (id == R.id.nav_profile) {
            targetFragment = MyProfileFragment.newInstance();
        } else if (id == R.id.nav_bonus) {
            targetFragment = new EmptyFragment();
        } else if (id == R.id.nav_home) {
            if (purchaseStorage.isMigrated()) {
                targetFragment = new FeatureCardsFragment();
            } else {
                targetFragment = OnboardingFragment.newInstance();
            }
        } else if (id == R.id.nav_news) {
            targetFragment = new EmptyFragment();
        } else if (id == R.id.nav_options) {
            targetFragment = OptionsFragment.newInstance();
        }

        if (targetFragment != null) {
            showFragment(targetFragment, id);
        }

        return true;
    }

    public final void showOnboarding() {
        showFragment(OnboardingFragment.newInstance(), R.id.nav_onboarding);
    }

    /**
     * Tag and back stack name are "fragment" plus itemId, e.g. id 42 gives "fragment42".
     * Onboarding hides the bottom bar and every other id shows it, when the bar exists.
     */
    public void showFragment(Fragment fragment, int itemId) {
        // show onboarding without navigation
        if (itemId == R.id.nav_onboarding) {
            if (bottomNavGroup != null) {
                bottomNavGroup.setVisibility(View.GONE);
            }
        } else {
            if (bottomNavGroup != null) {
                bottomNavGroup.setVisibility(View.VISIBLE);
            }
        }
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final String fragmentName = "fragment" + itemId;
        String shownName = null;

        // Name of the entry on top of the back stack, or null when the stack is empty.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            shownName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
        }

        // Nothing is committed when the requested tab is already on top, which also stops a
        // reselection from the sync step from committing again. Otherwise any earlier entry for
        // this tab and all entries above it are popped, so each tab sits in the back stack at most
        // once, and the new fragment is added on top.
        if (TextUtils.isEmpty(shownName) || (shownName != null && !shownName.equals(fragmentName))) {
            fragmentManager.popBackStack(fragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.container, fragment, fragmentName);
            ft.addToBackStack(fragmentName);
            ft.commit();
        }
    }

    /**
     * Inverse of the naming in showFragment: stripping "fragment" from "fragment42" leaves 42,
     * which is then selected in the bottom bar. Skipped while finishing and on onboarding paths
     * where the bar was never looked up.
     */
    public final void syncNavSelection() {
        if (isFinishing()) {
            return;
        }
        if (bottomNavigation == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            String currentName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            if (currentName != null) {
                String nav = currentName.replace("fragment", "");
                bottomNavigation.setSelectedItemId(Integer.parseInt(nav));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        syncNavSelection();

        /// Load messages in the background and show the ones that need to be displayed.
        ListeningExecutorBase dispatcher = this.dispatch;
        // Runs on the injected executor: fetches messages and keeps only those the service reports
        // as needing to be shown.
        Callable<List<PullMessage>> loadMessages = () -> {
            final List<PullMessage> toDisplay = notificationsService.getMessages();
            return notificationsService.filterMessagesThatNeedToBeShown(toDisplay);
        };
        ListeningExecutorService executor = dispatcher.executor;
        HandlerFactory handlerFactory = dispatcher.handlerFactory;
        ListenableFuture<List<PullMessage>> future = executor.submit(loadMessages);
        // The chained future delivers through the dispatcher's handler factory; an error does
        // nothing, and a result starts the display and keeps its cancellation for onPause.
        new ChainedFuture<>(future, executor, handlerFactory).addListener(new ActivityBoundCallback<List<PullMessage>>(this) {
            @Override
            public void onError2(Throwable exception) {
            }

            @Override
            public void onResult(List<PullMessage> messages) {
                pendingCancellation = notificationDisplayService.showMessages(MainActivity.this, messages);
            }
        });
    }

    @Override
    public void onPause() {
        // Cancels the display started by the last onResume before super.onPause runs.
        if (pendingCancellation != null) {
            pendingCancellation.getCancelListener().onCancel();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // With a single entry left, popping would empty the container, so the activity finishes
        // instead.
        if (fragmentManager.getBackStackEntryCount() == 1) {
            finish();
            return;
        }
        super.onBackPressed();
    }
}
