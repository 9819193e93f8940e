/*
 * Launches through a registry under a fixed key, in the same way as the launcher that
 * ActivityResultRegistry.register returns, but as a standalone class using raw types.
 */
package activity.result;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;

/**
 * Launcher that launches through its registry under a fixed key.
 */
public class RegisteredLauncher extends ActivityResultLauncher {

  public final int requestCode;
  public final ActivityResultContract contract;
  public final String key;
  public final ActivityResultRegistry registry;

  public RegisteredLauncher(ActivityResultRegistry registry, String key, int requestCode,
      ActivityResultContract contract) {
    this.registry = registry;
    this.key = key;
    this.requestCode = requestCode;
    this.contract = contract;
  }


  @Override
  public void launch(Object input, ActivityOptionsCompat options) {
    registry.launchedKeys.add(key);
    // Prefers the key's current code in the registry and falls back to the code given at
    // construction when the key is no longer registered.
    Integer requestCode = registry.keyToRequestCode.get(key);
    registry.onLaunch(
        requestCode != null ? requestCode : this.requestCode,
        contract,
        input,
        options
    );
  }

  @Override
  public void unregister() {
    registry.unregister(key);
  }
}
