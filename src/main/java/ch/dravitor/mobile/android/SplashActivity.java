/*
 * Runs start-up housekeeping on each resume (a device credential check, legacy migrations, temp
 * photo cleanup and offline resource preloading, each in its own try so one failure does not stop
 * the rest) and then decides whether READ_PHONE_STATE must be requested first. continueStartup,
 * reached directly or from the permission grant, starts background tasks that cancel stored
 * pending orders and sync account and purchase data when the device is paired and online, and
 * otherwise goes on at once. Either way proceedToNext schedules the splash animation, whose end
 * listener takes the flow onward.
 */
package ch.dravitor.mobile.android;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import app.di.SplashAnimationRunner;
import app.di.SplashEndListener;
import app.account.service.AccountService;
import app.customer.serializer.CustomerStorage;
import app.device2.DeviceService;
import app.device2.PermissionHelper;
import app.permission.session.CredentialStore;
import app.season.CancelOrderTask;
import app.season.SynchronizeTask;
import app.billing.store.PurchaseStore;
import app.resource.OfflineResourceService;
import app.security.DebuggerCheck;
import app.ui.base.callback.ActivityBoundCallback;
import app.ui.base.callback.NoOpCallback;
import app.scan.photo.PhotoInput;
import app.ui.util.PermissionDialogs;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.network.NetworkUtils;
import app.storage.error.StorageException;
import app.storage.impl.InternalFileStorage;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Basic application splash activity - shown during loading and initialization.
 */
public class SplashActivity extends AppCompatActivity {
    public final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger("SplashActivity");

    /**
     * A grant deletes the encrypted storages, sets startupContinuedOnGrant and continues start-up;
     * denial and rationale both show the same explanation dialog through permissionChecker.
     */
    public PermissionHelper.PermissionCallback permissionListener = new PermissionHelper.PermissionCallback() {
        @Override
        public void onGranted(String permission) {
            startServices(SplashActivity.this);
            // Set so that the onResume following the permission dialog skips its own start-up
            // decision and continueStartup does not run a second time.
            startupContinuedOnGrant = true;
            continueStartup();
        }

        @Override
        public void onDenied(String permission) {
            PermissionDialogs.showDialog(permissionChecker, SplashActivity.this, R.string.phone_permission_required_title, R.string.phone_permission_required_message);
        }

        @Override
        public void onRationale(String permission) {
            PermissionDialogs.showDialog(permissionChecker, SplashActivity.this, R.string.phone_permission_required_title, R.string.phone_permission_required_message);
        }
    };

    /**
     * In this class it runs only from the grant callback, before start-up continues.
     */
    public static void startServices(SplashActivity activity) {
        // clean up encrypted storage items
        // A failed delete is ignored, like the other start-up clean-ups, and the next storage is
        // still cleared.
        try {
            App.getComponent().getEncryptedStorage().deleteFile();
        } catch (StorageException e) {}
        try {
            App.getComponent().getPaymentMethodEncryptedStorage().deleteFile();
        } catch (StorageException e) {}
        try {
            App.getComponent().getViaLibrePaymentMethodEncryptedStorage().deleteFile();
        } catch (StorageException e) {}
    }

    public PermissionHelper permissionChecker;
    /**
     * Looked up in onResume; while it is null, continueStartup does nothing.
     */
    public ListeningExecutorBase asyncDispatcher;
    /**
     * True between a permission grant and the next onResume, which clears it.
     */
    private boolean startupContinuedOnGrant;

    public View splashUpper;
    public View splashLower;
    public View animationParent;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splashUpper = findViewById(R.id.splashUpper);
        splashLower = findViewById(R.id.splashLower);
        animationParent = findViewById(R.id.animationParent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetched on every resume rather than in onCreate, so both are set before the permission
        // and continue steps below use them.
        permissionChecker = App.getComponent().getPermissionService();
        asyncDispatcher = App.getComponent().getDispatcher();

        // Read once here; the permission decision at the end of this method uses this value.
        final boolean devicePaired = App.getComponent().getDevicePairService().isPaired();

        /// Verify device credentials
        try {
            final CredentialStore deviceSecret = App.getComponent().getDeviceInfoStorage();
            // A paired device without a stored secret has all its data cleared; any exception in
            // this check is dropped and start-up goes on.
            if (devicePaired && org.apache.commons.lang3.StringUtils.isEmpty(deviceSecret.getSecret())) {
                // Clear device data when the stored password is missing
                logger.warn("Device password is empty");
                DeviceService.clearAllData();
            }
        } catch (Exception e) {}

        /// Migrate old purchase items
        try {
            final PurchaseStore purchaseStore = App.getComponent().getPurchaseStorage();
            if (purchaseStore.hasLegacyPurchases()) purchaseStore.migrateLegacy();
        } catch (Exception e) {}

        /// Migrate customer data
        try {
            final CustomerStorage ps = App.getComponent().getPersonalDataStorage();
            final InternalFileStorage fileStorage = new InternalFileStorage();
            boolean migrated;
            try {
                // Whether this file exists decides whether customer data was already migrated; an
                // IOException counts as not migrated, so the migration is tried.
                migrated = fileStorage.exists("LXAOkqBqYlWF");
            } catch (IOException e) {
                e.printStackTrace();
                migrated = false;
            }
            if (!migrated) ps.migrateLegacy();
        } catch (Exception e) {}

        /// Migrate stored payment methods.
        try {
            App.getComponent().getViaLibrePaymentMethodStorage().migrate();
        } catch (Exception e) {}

        /// Remove temporary photo files.
        try {
            final PhotoInput input = new PhotoInput(this, permissionChecker);
            input.clearTempFiles();
        } catch (Exception e) {}

        /// Preload offline resources.

        final OfflineResourceService postalCodes = App.getComponent().getPostalCodeService();
        final OfflineResourceService products = App.getComponent().getProductsService();
        final OfflineResourceService articleCodes = App.getComponent().getArticleCodesService();
        final OfflineResourceService countries = App.getComponent().getCountryService();
        // Loading is started on every resume, whatever the pairing or permission state.
        postalCodes.load(null);
        products.load(null);
        articleCodes.load(null);
        countries.load(null);

        /// Check if we have permissions and have to request it.
        if (startupContinuedOnGrant) {
            // After a grant, start-up already continued from the callback, so this resume only
            // clears the flag.
            startupContinuedOnGrant = false;
        } else if (!devicePaired || permissionChecker == null || permissionChecker.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            // Reached when the device is unpaired, no permission service exists or
            // READ_PHONE_STATE is already held; only a paired device lacking it goes to the
            // request below.
            continueStartup();
        } else {
            permissionChecker.requestPermission(SplashActivity.this, permissionListener, Manifest.permission.READ_PHONE_STATE);
        }
    }

    /**
     * Needs asyncDispatcher from onResume. When paired and online, two tasks go to the
     * dispatcher's executor: the pending-order flush, whose future only gets a NoOpCallback, and
     * the account sync, whose success and failure both lead to proceedToNext, so a failed sync
     * does not stall the splash. Only the sync is waited on, not the flush. Unpaired or offline
     * devices proceed at once.
     */
    public final void continueStartup() {
        final DeviceService deviceService = App.getComponent().getDevicePairService();
        if (asyncDispatcher != null) {
            final boolean conntected = NetworkUtils.isNetworkAvailable();
            if (deviceService != null && deviceService.isPaired() && conntected) {
                /// Cancel orders that are still pending.
                ListeningExecutorBase flushDispatcher = asyncDispatcher;
                Callable<Void> flushTask = SplashActivity::flushPendingItems;
                ListeningExecutorService flushExecutor = flushDispatcher.executor;
                HandlerFactory flushHandlerFactory = flushDispatcher.handlerFactory;
                ListenableFuture<Void> flushFuture = flushExecutor.submit(flushTask);
                new ChainedFuture<>(flushFuture, flushExecutor, flushHandlerFactory).addListener(new NoOpCallback());

                /// Sync customer and purchase data, then continue.
                ListeningExecutorBase syncDispatcher = asyncDispatcher;
                Callable<Void> syncTask = SplashActivity::syncAccountData;
                ListeningExecutorService syncExecutor = syncDispatcher.executor;
                HandlerFactory syncHandlerFactory = syncDispatcher.handlerFactory;
                ListenableFuture<Void> syncFuture = syncExecutor.submit(syncTask);
                new ChainedFuture<>(syncFuture, syncExecutor, syncHandlerFactory).addListener(
                        new ActivityBoundCallback<Void>(this) {
                            @Override
                            public void onError2(Throwable exception) {
                                proceed();
                            }

                            @Override
                            public void onResult(Void ignore) {
                                proceed();
                            }

                            private void proceed() {
                                proceedToNext(SplashActivity.this);
                            }
                        });
            } else {
                proceedToNext(this);
            }
        }
    }

    /**
     * Runs the splash animation after a short delay.
     */
    public static void proceedToNext(SplashActivity activity) {
        // The Handler is bound to the calling thread's looper, so this has to run on a thread that
        // has one; the runner starts 1500 ms after the call.
        final SplashAnimationRunner runner = new SplashAnimationRunner(activity, new SplashEndListener(activity));
        new Handler().postDelayed(runner, 1500L);
    }

    /**
     * Cancels each order id in the stored pending-orders set, with an empty set as the default
     * when nothing is stored. An exception from one cancellation ends the loop and fails the
     * task's future.
     */
    public static Void flushPendingItems() throws Exception {
        final CancelOrderTask pendingOrderService = App.getComponent().getPendingOrderService();
        Set<String> emptySet = Collections.emptySet();
        Set<String> pendingOrders = pendingOrderService.storage.getPreferences().getStringSet("ms7NzVLYJusLNGte", emptySet);
        if (!pendingOrders.isEmpty()) {
            for (String orderId : pendingOrders) {
                pendingOrderService.cancelSeasonTicketOrder(orderId);
            }
        }
        return null;
    }

    /**
     * A failure in the customer step is swallowed so the purchase sync still runs; a failure in
     * the purchase step propagates to onError2 in continueStartup, which proceeds anyway.
     */
    public static Void syncAccountData() throws Exception {
        // 1. Sync and save customer data locally.
        try {
            final AccountService.AccountResponse accountResponse = App.getComponent().getCustomerSyncService().getAccountInfo();
            App.getComponent().getPersonalDataStorage().saveCustomer(accountResponse.info);
        } catch (Exception ignore) {
        }

        // 2. Sync and save customer purchase data locally.
        final SynchronizeTask.SynchronizeResult results = App.getComponent().getSynchronizeService().synchronize();
        App.getComponent().getPurchaseStorage().savePurchases(results.seasonTickets);
        App.getComponent().getPurchaseStorage().setLastSync(results.timestamp);
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, and only when the container supplies the service.
        final DebuggerCheck debuggerService = App.getComponent().getSecurityCheckService();
        if (debuggerService != null) {
            debuggerService.checkDebugger();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations turns off the exit transition after finishing.
        overridePendingTransition(0, 0);
    }
}
