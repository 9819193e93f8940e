/*
 * Tests onboarding by scanning a customer's QR code. Before each test a camera is registered and
 * permitted. Customers get random ids through withQrCode, qrCodeOf writes the JSON text the app
 * reads, and show draws that text into a camera preview frame and passes it to the preview
 * callback. An unpaired phone is paired by the SMS PIN after the scan. A paired phone is
 * identified directly, and an unknown code ends in an error dialog that closes the scan screen.
 */
package ch.dravitor.mobile.android.ui.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import app.device2.PairDeviceTask;
import app.device2.RequestVerificationTask;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.SplashActivity;
import ch.dravitor.mobile.android.ui.base.AutoTerminateScreen;
import stub.backend.Customer;

public class QrScanTest extends AppTestBase {

    /** The phone's back camera, which the app may use. */
    @Before
    public void camera() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void scannedTicketCodeIdentifiesTheCustomerWhoLogsInWithTheSmsPin() throws Exception {
        Customer known = withQrCode(backend.addCustomer("+41795000501", "Ben", "Graf", "MALE", "1985-06-01", 4051, "Basel"));
        backend.addTicket(known, java.time.LocalDate.now().toString(), false, 2);
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next();
        main.findViewById(R.id.onBoardingQrScanningButton).performClick();
        QrScanActivity scan = next();
        // a frame without a code: scanning goes on
        show(scan, null);
        // The wait ends once the activity has counted this one frame and reports its preview as
        // not running; show restarts the preview when needed.
        waitFor(() -> scan.frameCount == 1 && !scan.previewRunning);
        show(scan, qrCodeOf(known));

        PinInputActivity pin = next();
        // The PIN sent to the scanned customer's phone number pairs this phone and identifies the
        // customer in one step.
        pin.pinView.inputField.setText(backend.otpFor("+41795000501"));
        AutoTerminateScreen success = next();
        assertTrue(app().getComponent().getDevicePairService().isPaired());
        assertEquals("Ben", app().getComponent().getPersonalDataStorage().getCustomer().customer.firstName);
        assertEquals(1, app().getComponent().getPurchaseStorage().getPurchases().size());
    }

    @Test
    public void aPairedPhoneIsLinkedToTheScannedCustomerAndAnUnknownCodeIsRefused() throws Exception {
        Customer known = withQrCode(backend.addCustomer("+41795000503", "Ben", "Graf", "MALE", "1985-06-01", 4051, "Basel"));
        backend.addTicket(known, java.time.LocalDate.now().toString(), false, 2);
        // this phone has logged in, without customer data
        new RequestVerificationTask(app().getComponent().getDevicePairService(), "+41795000502").call();
        new PairDeviceTask(app().getComponent().getDevicePairService(), backend.otpFor("+41795000502")).call();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next();
        main.findViewById(R.id.onBoardingQrScanningButton).performClick();
        QrScanActivity scan = next();
        show(scan, qrCodeOf(known));
        AutoTerminateScreen success = next();
        assertTrue(texts(success.getWindow().getDecorView()).contains(success.getString(R.string.identify_success)));
        // Five seconds let the success screen close itself and open home, which must show the
        // customer's name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity home = next();
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("Ben Graf"));

        QrScanActivity again = start(new Intent(app(), QrScanActivity.class));
        // This customer is never added to backend, so its code is unknown.
        show(again, qrCodeOf(withQrCode(new Customer())));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(again.getString(R.string.identify_failed_message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }

    private static Customer withQrCode(Customer customer) {
        // Random UUID strings serve as the customer's ids; the same customer is returned so calls
        // can be chained.
        customer.muaUuid = UUID.randomUUID().toString();
        customer.qrToken = UUID.randomUUID().toString();
        return customer;
    }

    private static String qrCodeOf(Customer customer) {
        // The JSON is built by concatenation. UUID strings contain only hex digits and dashes, so
        // nothing needs escaping.
        return "{\"mua_uuid\":\"" + customer.muaUuid + "\",\"token\":\"" + customer.qrToken + "\"}";
    }

    /** The camera delivers a preview frame (YUV 4:2:0) that shows the QR code of the text, or nothing. */
    private static void show(QrScanActivity scan, String code) throws Exception {
        if (!scan.cameraPreview.previewing) {
            // A surface change of 320x240 starts the camera preview when it is not already
            // running.
            shadowOf(scan.cameraPreview).getFakeSurfaceHolder().emitSurfaceChanged(0, 320, 240);
        }
        Camera.Size size = scan.camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame holds width times height luma bytes plus half as many again for
        // chroma. For a 320x240 preview that is 76800 + 38400 = 115200 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Only the luma plane is set to white (255); the chroma bytes stay zero.
        java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        if (code != null) {
            // The code is drawn as a square as high as the frame, at its left. Each dark module
            // sets its luma byte, at row times width plus column, to black.
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.height, size.height);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.height; x++) {
                    if (matrix.get(x, y)) frame[y * size.width + x] = 0;
                }
            }
        }
        // The frame reaches the app through the preview callback, as a frame from the camera
        // would.
        shadowOf(scan.camera).invokePreviewCallback(frame);
    }
}
