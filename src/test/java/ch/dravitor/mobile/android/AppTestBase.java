package ch.dravitor.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.typesafe.config.ConfigFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import app.error.BaseApplication;
import stub.backend.BackendStub;

/**
 * Runs the app as the phone does (its Application, then its activities) against the backend
 * stand-in, which one JVM shares between the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = new BackendStub().start(0);
        }
        // The setting that points the shipped configuration at the stand-in.
        System.setProperty("backendBaseUrl", backend.baseUrl());
        ConfigFactory.invalidateCaches();
    }

    /** Robolectric reports a full disk, which leaves the HTTP cache no room. Each test is another phone, with an id of its own. */
    @Before
    public void freeDiskSpace() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, java.util.UUID.randomUUID().toString());
    }

    /** A Robolectric test that does not extend this class leaves its Application as the one the app keeps. */
    @Before
    public void keepThisTestsApp() {
        BaseApplication.instance = app();
    }

    /** The app keeps the first Application it sees; each test has a new one. */
    @After
    public void forgetApp() throws InterruptedException {
        // Background work of this test must not post its results into the next one.
        if (app().component.dispatcher != null) {
            app().component.dispatcher.executor.shutdownNow();
            app().component.dispatcher.executor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
        }
        BaseApplication.instance = null;
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, letting background work finish, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Starts the activity an intent names, through its whole start-up. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity that the app starts, and starts it. */
    protected static <T extends Activity> T next() {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return start(intent[0]);
    }

    /** The texts a screen shows. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * A customer of the stand-in, with a 2nd-class ticket that starts the given number of days from
     * today (none when null), whose phone this device is paired with as the log-in pairs it
     * (verifyDevice, then pairDevice with the code from the SMS); the phone permission is granted.
     */
    protected static stub.backend.Customer pairedCustomer(String phone, Integer ticketStartsInDays, boolean monthly)
            throws Exception {
        stub.backend.Customer customer = backend.addCustomer(phone, "Anna", "Muster", "FEMALE", "1990-04-01", 4051, "Basel");
        if (ticketStartsInDays != null) {
            backend.addTicket(customer, java.time.LocalDate.now().plusDays(ticketStartsInDays).toString(), monthly, 2);
        }
        app.device2.DeviceService devices = App.getComponent().getDevicePairService();
        new app.device2.RequestVerificationTask(devices, phone).call();
        new app.device2.PairDeviceTask(devices, backend.otpFor(phone)).call();
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        return customer;
    }

    /** The text of the QR code that a view shows. */
    protected static String qrText(ch.dravitor.mobile.android.ui.cards.torrabex.QrCodeImageView view) throws Exception {
        com.google.zxing.common.BitMatrix m = view.bitMatrix;
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int i = 0; i < pixels.length; i++) pixels[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? 0xFF000000 : -1;
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(m.getWidth(), m.getHeight(), pixels))),
                java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** Starts the app (Splash -> Main) and waits until the home screen shows the paired customer's card. */
    protected static MainActivity startHome() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next();
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("Anna Muster"));
        return main;
    }

    /**
     * Logs in from the app's start as the customer does (onboarding's log-in button, phone number,
     * the SMS code the stand-in sent) with a new customer of the stand-in who has a 2nd-class annual
     * ticket from today; returns the main screen that opens after the success screen.
     */
    protected static MainActivity logIn(String phone) {
        stub.backend.Customer customer = backend.addCustomer(phone, "Anna", "Muster", "FEMALE", "1990-04-01", 4051, "Basel");
        backend.addTicket(customer, java.time.LocalDate.now().toString(), false, 2);
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_PHONE_NUMBERS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next();
        main.findViewById(R.id.onBoardingLoginButton).performClick();
        ch.dravitor.mobile.android.ui.input.PhoneInputActivity phoneInput = next();
        phoneInput.etPhone.setText(phone);
        phoneInput.onClick(null);
        ch.dravitor.mobile.android.ui.input.PinInputActivity pin = next();
        waitFor(() -> backend.otpFor(phone) != null);
        pin.pinView.inputField.setText(backend.otpFor(phone));
        next(); // the success screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return next();
    }

    /** Opens the abo shop from the shop button of the home screen's season-ticket card. */
    protected static ch.dravitor.mobile.android.ui.aboshop.AboShopActivity openAboShop(MainActivity main) {
        app.abo.card.FeatureCardsFragment home = (app.abo.card.FeatureCardsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        ((app.abo.card.TorraBexFragment) home.adapter.cards.get(0)).cardView.getAboContentView().aboShopButton.performClick();
        return next();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog the app showed last. */
    protected static void pressDialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
