package activity.result;

import android.annotation.SuppressLint;

import androidx.core.app.ActivityOptionsCompat;

/**
 * Launches inputs under a key of an {@link ActivityResultRegistry}.
 */
public abstract class ActivityResultLauncher<I> {
  /**
   * Launches the given input.
   *
   * @param input the input to launch
   */
  public abstract void launch(@SuppressLint("UnknownNullness") I input,
      ActivityOptionsCompat options);

  /**
   * Unregister this activity result launcher.
   */
  public abstract void unregister();
}
