/*
 * Shared state and helpers for the photo sources that capture or pick an image into a temp JPEG
 * and report it back by request code. Subclasses call prepareStorage and the create*TempFile
 * methods before launching an external activity, store a requestCode while a permission request is
 * pending, and pass decoded bitmaps to the ImageListener. wrapCallback binds a result callback to
 * the fragment when one is set, otherwise to the activity, and showPermissionDialog shows at most
 * one settings prompt at a time.
 */
package app.scan.photo;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import app.device2.PermissionHelper;
import app.ui.base.callback.ActivityBoundCallback;
import app.ui.base.callback.FragmentBoundCallback;
import app.photo.PhotoConfig;
import app.ui.util.DialogUtils;

import ch.dravitor.mobile.android.R;

import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.FutureCallback;

import java.io.File;
import java.io.IOException;

public abstract class AbstractPhotoInput {

    public Activity activity;
    public PhotoConfig config;

    public PermissionHelper permissionHelper;
    public PermissionHelper.PermissionCallback permissionListener;
    public boolean dialogShown = false;
    /**
     * -1 means nothing is waiting for a permission grant; subclasses store the requested code here
     * before asking so their grant callback can resume it.
     */
    public int requestCode = -1;
    public boolean portrait;

    /**
     * One slot per image a flow can collect; each keeps its previous value if createTempFile
     * fails.
     */
    public File firstTempFile, secondTempFile;

    public ImageListener listener;
    public Fragment fragmentManager;

    public abstract void clearTempFiles();

    public static interface ImageListener {
        void onImageReady(int requestCode, Bitmap bitmap);
    }

    public AbstractPhotoInput(Activity activity, PermissionHelper permissionHelper) {
        this.permissionHelper = permissionHelper;
        this.activity = activity;
    }

    /**
     * Depth-first, because File.delete fails on a non-empty directory: for dir/a.jpg it deletes
     * a.jpg, then dir. A missing file returns quietly; any delete that returns false, including a
     * directory whose listing came back null and so kept its children, throws IOException.
     */
    public final void deleteRecursively(File file) throws IOException {
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            File[] children = file.listFiles();

            if (children != null) {
                for (File child : children) {
                    if (child != null) {
                        deleteRecursively(child);
                    }
                }
            }
        }

        if (!file.delete()) {
            throw new IOException("Failed to delete file: " + file.getAbsolutePath());
        }
    }

    /**
     * API 29 and above use the app-specific external files directory. Below that the path is built
     * by hand: for package p it is the external storage root plus /Android/data/p when storage is
     * mounted, otherwise the internal files directory plus the same suffix.
     */
    public final String getStorageDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return activity.getExternalFilesDir(null).getAbsolutePath();
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().
                    getAbsolutePath() + "/Android/data/" + activity.getPackageName();
        } else {
            return activity.getFilesDir().getAbsolutePath() + "/Android/data/" + activity.getPackageName();
        }
    }

    /**
     * Results go through a fragment-bound callback when fragmentManager is set, otherwise through
     * one bound to the activity. onSuccess receives the value and onFailure receives the error.
     */
    public <T> FutureCallback<T> wrapCallback(final FutureCallback<T> callback){
        if(fragmentManager != null){
            return new FragmentBoundCallback<T>(fragmentManager) {
                @Override
                public void onResult(T value) {
                    callback.onSuccess(value);
                }

                @Override
                public void onError2(Throwable error) {
                    callback.onFailure(error);
                }
            };
        }

        return new ActivityBoundCallback<T>(activity) {
            @Override
            public void onResult(T value) {
                callback.onSuccess(value);
            }

            @Override
            public void onError2(Throwable error) {
                callback.onFailure(error);
            }
        };
    }

    public boolean hasPendingRequest() {
        return requestCode != -1;
    }

    /**
     * Clears the old temp files first, then tries to create the directory, so createTempFile has
     * a target. A failure to create it is logged.
     */
    public void prepareStorage() {
        clearTempFiles();

        File storage = new File(getStorageDirectory());
        // mkdirs also creates missing parents; a failure is only logged, so the following
        // createTempFile fails and logs instead.
        if (!storage.exists()) {
            if (!storage.mkdirs()) {
                Log.e("AbsPhotoInputDelegate", "Error creating storage directory " + storage.getAbsolutePath());
            }
            storage.getAbsolutePath();
        }
    }

    public void createFirstTempFile() {
        File storage = new File(getStorageDirectory());
        try {
            // createTempFile creates a new empty file named from the prefix, generated characters
            // and .jpg, so each call yields a distinct file in the storage directory.
            firstTempFile = File.createTempFile("s7TezkCg", ".jpg", storage);
        } catch (IOException e) {
            Log.e("AbsPhotoInputDelegate", "Error creating first temp file ", e);
        }
    }

    public void createSecondTempFile() {
        File storage = new File(getStorageDirectory());
        try {
            secondTempFile = File.createTempFile("QX4yRuKk", ".jpg", storage);
        } catch (IOException e) {
            Log.e("AbsPhotoInputDelegate", "Error creating second temp file ", e);
        }
    }

    /**
     * dialogShown stops a second call from stacking another dialog while one is open, as happens
     * when several permissions are denied in turn; both buttons reset it. The settings button
     * opens the app settings, the cancel button finishes the activity.
     */
    public void showPermissionDialog(int title, int message) {
        if (activity != null && !activity.isFinishing() && !dialogShown) {
            dialogShown = true;

            DialogUtils.showConfirm(activity, activity.getString(title), activity.getString(message),
                    activity.getString(R.string.settings),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialogShown = false;
                            permissionHelper.openAppSettings(activity);
                        }
                    }, true, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogShown = false;
                            activity.finish();
                        }
                    }, false, null);
        }
    }
}
