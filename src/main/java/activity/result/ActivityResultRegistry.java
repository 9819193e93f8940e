/*
 * Maps string keys to request codes and callbacks, so that a result coming back by request code
 * reaches the callback registered for its key. register assigns or reuses a code through
 * registerKey, stores the callback with its contract and returns a launcher whose launch marks the
 * key as in flight and calls the subclass's onLaunch. dispatchResult finds the key for a code and
 * either parses the result through the contract for the callback or parks the raw result until a
 * callback is registered. unregister undoes all of this, but keeps the code mapping while a launch
 * is outstanding.
 */
package activity.result;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * ActivityResultRegistry keeps result callbacks under string keys, hands out
 * random request codes for those keys and delivers results to the callback
 * registered for the key of a request code.
 */
public abstract class ActivityResultRegistry {

  private static final String LOG_TAG = "ActivityResultRegistry";

  /**
   * Public and not final, so the source of request codes can be replaced; it is only drawn from
   * when a key has no code yet.
   */
  public Random random = new Random();

  /**
   * Kept as the exact inverse of keyToRequestCode: registerKey adds to both maps and unregister
   * removes from both.
   */
  public final Map<Integer, String> requestCodeToKey = new HashMap<>();
  public final Map<String, Integer> keyToRequestCode = new HashMap<>();

  public final Map<String, LifecycleContainer> keyToLifecycle = new HashMap<>();

  /**
   * Each launch appends the key once and each dispatched result removes one occurrence; while the
   * key is present, unregister keeps its request code.
   */
  public ArrayList<String> launchedKeys = new ArrayList<>();

  public final transient Map<String, CallbackEntry<?>> keyToCallback = new HashMap<>();

  // Parsed results waiting for a callback to be registered under their key
  public final Map<String, Object> pendingResults = new HashMap<>();

  /**
   * Raw ActivityResult objects stored per key when no callback was present at dispatch; they are
   * parsed by the contract of the next register for that key.
   */
  public final Bundle pendingParcelables = new Bundle();

  /**
   * The request code passed here is the one dispatchResult must later receive to find the key.
   */
  public abstract <I, O> void onLaunch(
      int requestCode,
      ActivityResultContract<I, O> contract,
      @SuppressLint("UnknownNullness") I input,
      ActivityOptionsCompat options);

  public final int registerKey(String key) {
    Integer existingRequestCode = keyToRequestCode.get(key);
    if (existingRequestCode != null) {
      return existingRequestCode;
    }
    // Pick random request codes of at least 65536 until an unused one is found
    int number = random.nextInt(2147418112);
    int requestCode;
    while (true) {
      // nextInt gives 0 to 2147418111, so codes range from 65536 up to 2147483647 without
      // overflowing; a draw of 0 yields 65536.
      requestCode = number + 65536;
      if (!requestCodeToKey.containsKey(requestCode)) {
        break;
      }
      number = random.nextInt(2147418112);
    }
    requestCodeToKey.put(requestCode, key);
    keyToRequestCode.put(key, requestCode);
    return requestCode;
  }

  public final <I, O> ActivityResultLauncher<I> register(final String key,
      final ActivityResultContract<I, O> contract,
      final ActivityResultCallback<O> callback) {

    final int requestCode = registerKey(key);
    // Replaces any earlier callback for the same key, while the request code stays the same.
    keyToCallback.put(key, new CallbackEntry<>(callback, contract));
    // A result already parsed for this key is handed over at once and removed, so it is delivered
    // only once.
    if (pendingResults.containsKey(key)) {
      O parsedResult = (O) pendingResults.get(key);
      pendingResults.remove(key);
      callback.onActivityResult(parsedResult);
    }
    // A raw result parked by doDispatch is parsed with the contract just registered and delivered
    // synchronously, before register returns.
    ActivityResult pendingResult = (ActivityResult) pendingParcelables.getParcelable(key);
    if (pendingResult != null) {
      pendingParcelables.remove(key);
      callback.onActivityResult(contract.parseResult(
          pendingResult.resultCode,
          pendingResult.data
      ));
    }
    return new ActivityResultLauncher<I>() {
      @Override
      public void launch(I input, ActivityOptionsCompat options) {
        launchedKeys.add(key);
        // The code is looked up again at launch time; the captured code is used only if the key
        // has since been unregistered.
        Integer launchRequestCode = keyToRequestCode.get(key);
        onLaunch(
            launchRequestCode != null ? launchRequestCode : requestCode,
            contract,
            input,
            options
        );
      }

      @Override
      public void unregister() {
        ActivityResultRegistry.this.unregister(key);
      }
    };

  }

  public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
    // Codes this registry never handed out return false, so the caller can treat the result as not
    // its own.
    String key = requestCodeToKey.get(requestCode);
    if (key == null) {
      return false;
    }

    launchedKeys.remove(key);

    doDispatch(key, resultCode, data, keyToCallback.get(key));
    return true;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private <O> void doDispatch(String key, int resultCode, Intent data,
      CallbackEntry<O> callbackAndContract) {
    ActivityResultCallback callback =
        callbackAndContract != null ? callbackAndContract.callback : null;
    // Without a callback, the raw result replaces any earlier one for the key, and any parsed
    // pending result is dropped, so register delivers just this newest one.
    if (callback != null && keyToCallback.containsKey(key)) {
      callback.onActivityResult(callbackAndContract.contract.parseResult(resultCode,
          data));
    } else {
      pendingResults.remove(key);
      pendingParcelables.putParcelable(key, new ActivityResult(resultCode, data));
    }
  }

  public final void unregister(String key) {
    // A key with an outstanding launch keeps its code mappings, so dispatchResult can still find
    // it and store the result as pending.
    if (!launchedKeys.contains(key)) {
      Integer removedRequestCode = keyToRequestCode.remove(key);
      if (removedRequestCode != null) {
        requestCodeToKey.remove(removedRequestCode);
      }
    }
    keyToCallback.remove(key);
    // Pending results of either kind are discarded with a warning, so a later register of the key
    // receives nothing from before.
    if (pendingResults.containsKey(key)) {
      Log.w(LOG_TAG, "Dropping pending result for request " + key + ": " + pendingResults.get(key));
      pendingResults.remove(key);
    }
    if (pendingParcelables.containsKey(key)) {
      Log.w(LOG_TAG, "Dropping pending result for request " + key + ": " + pendingParcelables.getParcelable(key));
      pendingParcelables.remove(key);
    }
    // Every observer recorded for the key is detached from its lifecycle before the container is
    // forgotten.
    LifecycleContainer lifecycleContainer = keyToLifecycle.get(key);
    if (lifecycleContainer != null) {
      for (LifecycleEventObserver observer : lifecycleContainer.observers) {
        lifecycleContainer.lifecycle.removeObserver(observer);
      }
      lifecycleContainer.observers.clear();
      keyToLifecycle.remove(key);
    }
  }

  /**
   * Pairs a callback with the contract that turns a raw result code and Intent into the callback's
   * output type.
   */
  public static class CallbackEntry<O> {

    public final ActivityResultCallback<O> callback;
    public final ActivityResultContract<?, O> contract;

    public CallbackEntry(ActivityResultCallback<O> callback,
        ActivityResultContract<?, O> contract) {
      this.callback = callback;
      this.contract = contract;
    }
  }

  public static class LifecycleContainer {

    public final Lifecycle lifecycle;
    public final ArrayList<LifecycleEventObserver> observers;

    public LifecycleContainer(Lifecycle lifecycle) {
      this.lifecycle = lifecycle;
      this.observers = new ArrayList<>();
    }
  }
}
