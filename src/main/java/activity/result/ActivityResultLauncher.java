package activity.result;

import android.annotation.SuppressLint;

import d.i.d.d_2;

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
      d_2 options);

  /**
   * Unregister this activity result launcher.
   */
  public abstract void unregister();
}
