/*
 * Checks which screens PersonalPhotoFlow starts, and in what order. The step list travels as the
 * serializable "bextStp" extra of each started intent. The tests compare it with the expected
 * activity classes, which always end with RequestPhotoVerificationActivity. A second test checks
 * that a selfie step left without a photo, or an overview with no photos, starts nothing further.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.identity.IdInputModel;
import app.photo.verification.PhotoPagerAdapter;
import app.ui.util.BitmapUtil;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.ui.personal_photo.IdChooserInputActivity;
import ch.dravitor.mobile.android.ui.personal_photo.IdPhotoInputActivity;
import ch.dravitor.mobile.android.ui.personal_photo.PersonalPhotoInputActivity;
import ch.dravitor.mobile.android.ui.personal_photo.PhotoOverviewActivity;
import ch.dravitor.mobile.android.ui.personal_photo.RequestPhotoVerificationActivity;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalPhotoFlowTest extends AppTestBase {

    /**
     * The selfie retake runs PersonalPhotoInputActivity then PhotoOverviewActivity. The ID retake
     * runs the chooser, the ID camera screen and the overview.
     */
    private static final List<Class<?>> SELFIE = Arrays.asList(PersonalPhotoInputActivity.class, PhotoOverviewActivity.class);
    private static final List<Class<?>> ID = Arrays.asList(IdChooserInputActivity.class, IdPhotoInputActivity.class,
            PhotoOverviewActivity.class);

    @Test
    public void tappingAPhotoOnTheCheckScreenTakesOnlyThatPartAgain() {
        IdInputModel model = new IdInputModel();
        // One 40x30 bitmap saved three times gives the model a file for the front, the back and
        // the selfie, so the check screen has every page to show.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        model.frontPath = BitmapUtil.saveToFile(picture);
        model.backPath = BitmapUtil.saveToFile(picture);
        model.photoPath = BitmapUtil.saveToFile(picture);
        RequestPhotoVerificationActivity check = start(new Intent(app(), RequestPhotoVerificationActivity.class)
                .putExtra("stmMdl", model));
        // The pager's edit icons sit in page order: index 0 is the selfie and index 1 the ID
        // front. Each click starts a flow holding only that part's steps.
        PhotoPagerAdapter<?> pages = (PhotoPagerAdapter<?>) check.photoPager.getAdapter();
        pages.editIcons.get(0).performClick(); // the selfie
        // getNextStartedActivity removes the intent it returns, so the second assertion sees only
        // the intent from the second click.
        assertEquals(concat(SELFIE), steps(shadowOf(app()).getNextStartedActivity()));
        pages.editIcons.get(1).performClick(); // the ID's front
        assertEquals(concat(ID), steps(shadowOf(app()).getNextStartedActivity()));
        // From the card, both parts are to do.
        assertEquals(concat(SELFIE, ID), new PersonalPhotoFlow(null, null).getStepClasses());
    }

    @Test
    public void aStepWithoutAPhotoDoesNotGoOn() {
        PersonalPhotoFlow flow = new PersonalPhotoFlow(null, null);
        flow.idModel = new IdInputModel();
        // A plain Activity serves as the host that starts the flow. The intent it builds opens the
        // first step, the selfie screen.
        PersonalPhotoInputActivity selfie = start(flow.createIntent(start(new Intent(app(), Activity.class))));
        selfie.onActivityResult(1036, Activity.RESULT_CANCELED, null); // the camera was left without a photo
        assertNull(selfie.capturedImage);
        assertNull(shadowOf(app()).getNextStartedActivity());

        // An overview whose model has no photo paths finishes at once with RESULT_CANCELED and
        // starts no further screen.
        PhotoOverviewActivity overview = start(new Intent(app(), PhotoOverviewActivity.class)
                .putExtra("stmMdl", new IdInputModel()));
        assertTrue(overview.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(overview).getResultCode());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Joins the given step lists in order and appends the verification request screen, which ends
     * every flow. For example, concat(SELFIE) gives three classes and concat(SELFIE, ID) gives
     * six.
     */
    @SafeVarargs
    private static List<Class<?>> concat(List<Class<?>>... parts) {
        List<Class<?>> all = new java.util.ArrayList<>();
        for (List<Class<?>> part : parts) {
            all.addAll(part);
        }
        all.add(RequestPhotoVerificationActivity.class);
        return all;
    }

    /**
     * Reads the step list the started intent carries; it is null if the extra is missing.
     */
    private static Object steps(Intent intent) {
        return intent.getSerializableExtra("bextStp");
    }
}
