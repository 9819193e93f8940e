/*
 * Runs the whole personal-photo flow against the stub backend. The user logs in and opens the flow
 * from the card, takes a selfie with the emulated camera and crops it. The user then picks a
 * foreign ID, chooses its front and back from a stub gallery, crops each and sends all three.
 * Because Robolectric does not pass results between activities, the test hands each finished
 * screen's result to its parent with returnTo. It then checks what the backend stored, and that
 * after a positive review the card shows the photo.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ch.dravitor.mobile.android.ui.gesture.CropActivityTest.assertNear;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import abo.card.TorraBexLayout;
import app.abo.card.FeatureCardsFragment;
import app.abo.card.TorraBexFragment;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.SplashActivity;
import ch.dravitor.mobile.android.ui.gesture.CropActivity;
import ch.dravitor.mobile.android.ui.input.photo.TakePhotoActivity;
import ch.dravitor.mobile.android.ui.personal_photo.IdChooserInputActivity;
import ch.dravitor.mobile.android.ui.personal_photo.IdPhotoInputActivity;
import ch.dravitor.mobile.android.ui.personal_photo.PersonalPhotoInputActivity;
import ch.dravitor.mobile.android.ui.personal_photo.PhotoOverviewActivity;
import ch.dravitor.mobile.android.ui.personal_photo.RequestPhotoVerificationActivity;
import stub.backend.Customer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PersonalPhotoTest.CameraJpegEncoder.class)
public class PersonalPhotoTest extends AppTestBase {

    /** The phone's JPEG encoder for camera frames, which Robolectric lacks: the frame's luma as grey. */
    @Implements(YuvImage.class)
    public static class CameraJpegEncoder {
        /**
         * The YuvImage whose compressToJpeg call is being replaced; its data supplies the frame's
         * pixels.
         */
        @RealObject
        YuvImage frame;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            // The first width*height bytes of the YUV data are the luma plane, one byte per pixel.
            // Only that plane is read, so the picture comes out grey.
            int[] grey = new int[frame.getWidth() * frame.getHeight()];
            for (int i = 0; i < grey.length; i++) {
                // The & 0xFF turns the signed byte into 0..255. Multiplying by 0x010101 copies it
                // into red, green and blue, and 0xFF000000 makes it opaque. For example, luma 0x80
                // becomes 0xFF808080.
                grey[i] = 0xFF000000 | (frame.getYuvData()[i] & 0xFF) * 0x010101;
            }
            // The whole frame is encoded at the requested quality. The result of Bitmap.compress
            // is returned as the encoder's success flag.
            return Bitmap.createBitmap(grey, frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    @Test
    public void selfieAndForeignIdAreTakenCroppedUploadedAndTheCardShowsThePhotoOnceVerified() throws Exception {
        // Logs in a customer the stub backend knows by this phone number. The same number later
        // looks up the stored photos.
        MainActivity main = logIn("+41791230701");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // Registers a back camera mounted at 90 degrees and a front camera at 270, so the camera
        // screen finds both and can compute a preview rotation.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, info);
        }
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("Add your photo"));
        // Tapping the card's photo area starts the selfie screen. Confirming there opens a choice
        // dialog, and item 0 leads to the in-app camera.
        card(main).photoContainer.performClick();
        PersonalPhotoInputActivity selfie = next();
        selfie.confirmButton.performClick();
        choose(0);
        TakePhotoActivity camera = next();
        // The fake surface never reports a size by itself. Calling surfaceChanged with 480x640 on
        // each registered callback lets the preview start.
        for (SurfaceHolder.Callback c : shadowOf(camera.preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceChanged(camera.preview.holder, 0, 480, 640);
        }
        camera.takePhoto.performClick();
        Camera.Size size = camera.preview.camera.getParameters().getPreviewSize();
        // A zeroed NV21 frame of width*height*3/2 bytes, a full luma plane plus a quarter-size
        // plane for each colour, stands in for the captured picture. For 640x480 that is 460800
        // bytes, encoded as black by CameraJpegEncoder.
        shadowOf(camera.preview.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // The camera screen starts a crop screen. Once its result comes back, the camera finishes,
        // and its own result has to reach the selfie screen by hand.
        cropInto(camera);
        assertTrue(camera.isFinishing());
        returnTo(selfie, camera);
        PhotoOverviewActivity overview = next();
        // The overview keeps its confirm button disabled until the validity box is ticked.
        assertFalse(overview.confirmButton.isEnabled());
        overview.validCheckBox.setChecked(true);
        overview.confirmButton.performClick();

        IdChooserInputActivity chooser = next();
        chooser.idOptionsListLayout.getChildAt(6).performClick(); // the fourth type, a foreign ID
        IdPhotoInputActivity id = next();
        Robolectric.setupContentProvider(Gallery.class, "media");
        id.confirmButton.performClick();
        // Item 1 of the choice dialog picks from the gallery. It sends an ACTION_PICK intent that
        // no screen answers, so the test delivers the result itself.
        choose(1);
        // The front and the back get clearly different colours, so the assertions on the stored
        // photos can tell which picture landed in which field.
        for (int colour : new int[]{0xFF2060A0, 0xFFA06020}) { // the ID's front, then its back
            Intent pick = started();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // Must be set before the result is delivered, because the screen reads the picked
            // file's path through Gallery.query.
            Gallery.picture = image(colour);
            shadowOf(id).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
            cropInto(id);
        }
        PhotoOverviewActivity idOverview = next();
        idOverview.validCheckBox.setChecked(true);
        idOverview.confirmButton.performClick();
        RequestPhotoVerificationActivity request = next();
        // The request screen shows three pages: the selfie, the ID front and the ID back.
        assertEquals(3, request.pagerAdapter.getCount());
        request.confirmButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                        "Your photos have been sent and will be checked. We will let you know the result."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog button posted to the main thread, after which the request
        // screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(request.isFinishing());
        // Each stored field is compared with one model path as the code pairs them. A photoState
        // of 1 goes with the "being reviewed" message asserted on the home screen below.
        Customer customer = backend.customer("+41791230701");
        assertEquals(1, customer.photoState);
        assertEquals(request.model.frontPath, customer.photo);
        assertEquals(request.model.backPath, customer.idPhoto);
        assertEquals(request.model.photoPath, customer.idPhotoBack);
        Bitmap photo = decode(customer.photo);
        Bitmap idFront = decode(customer.idPhoto);
        // The selfie is stored in portrait and the ID front in landscape. The ID came from a
        // 600x400 picture, so the crop keeps its landscape shape.
        assertTrue(photo.getHeight() > photo.getWidth());
        assertTrue(idFront.getWidth() > idFront.getHeight());
        // The pixels passed through JPEG compression, so they are compared with assertNear against
        // the gallery colours rather than for equality.
        assertNear(0xFF2060A0, idFront.getPixel(10, 10));
        assertNear(0xFFA06020, decode(customer.idPhotoBack).getPixel(10, 10));
        MainActivity home = next();
        waitFor(() -> texts(home.getWindow().getDecorView()).contains(home.getString(R.string.aboUserPhotoBeingReviewedMessage)));

        // Accepts the photos on the backend and restarts the app from the splash screen, so the
        // new home screen loads the reviewed state.
        backend.reviewPhoto("+41791230701", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity later = next();
        waitFor(() -> texts(later.getWindow().getDecorView()).contains("Anna Muster"));
        TorraBexLayout reviewed = card(later);
        // The card's user photo only counts as shown once it is visible and has a drawable loaded.
        waitFor(() -> reviewed.userPhoto.getVisibility() == View.VISIBLE && reviewed.userPhoto.getDrawable() != null);
    }

    /**
     * The home screen's fragment in R.id.container holds the cards, and the first card is the one
     * with the photo. It returns that card's content layout.
     */
    private static TorraBexLayout card(MainActivity main) {
        FeatureCardsFragment home = (FeatureCardsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        return ((TorraBexFragment) home.adapter.cards.get(0)).cardView.getAboContentView();
    }

    /**
     * The backend stores each photo as Base64 text of a JPEG. This returns the decoded bitmap.
     */
    private static Bitmap decode(String base64) {
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** A picture in the phone's gallery, as a JPEG file. */
    private static String image(int colour) throws Exception {
        File file = File.createTempFile("gallery", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** The phone's media store: any picked item is the current picture. */
    public static class Gallery extends ContentProvider {
        static String picture;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{picture});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** The next intent the app starts, not started here (the host's own screens answer it). */
    private static Intent started() {
        // A one-element array lets the lambda store the intent it finds. The intent is removed
        // from the queue when read, so it must be kept rather than read again.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /**
     * Clicks the given row of the list in the most recent dialog.
     */
    private static void choose(int item) {
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(list.getListView()).performItemClick(item);
    }

    /** Crops as framed, and hands the crop back to the screen that asked for it. */
    private static void cropInto(Activity parent) {
        // Waits until the crop screen enables its button, confirms the crop, waits for the screen
        // to finish and passes its result to parent.
        CropActivity crop = next();
        waitFor(() -> crop.button.isEnabled());
        crop.button.performClick();
        waitFor(crop::isFinishing);
        returnTo(parent, crop);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void returnTo(Activity parent, Activity child) {
        // The child's own starting intent is passed so that the parent's pending request for it is
        // matched. The code and data are whatever the child set before finishing.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
