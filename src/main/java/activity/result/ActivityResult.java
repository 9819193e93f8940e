package activity.result;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A simple data object that wraps an Activity result consisting of a
 * {@code resultCode} as well as the result {@link Intent}.
 */
@SuppressLint("BanParcelableUsage")
public final class ActivityResult implements Parcelable {

  /**
   * The resultCode as returned from the callee
   */
  public final int resultCode;

  /**
   * The data returned from the callee
   */
  public final Intent data;

  /**
   * Constructs and returns a new ActivityResult
   *
   * @param resultCode the resultCode returned from the callee
   * @param data the data returned from the callee
   */
  public ActivityResult(int resultCode, Intent data) {
    this.resultCode = resultCode;
    this.data = data;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("ActivityResult{");
    builder.append("resultCode=");
    // The two standard result codes print by name, and any other code prints as its number.
    switch (resultCode) {
      case Activity.RESULT_CANCELED:
        builder.append("RESULT_CANCELED");
        break;
      case Activity.RESULT_OK:
        builder.append("RESULT_OK");
        break;
      default:
        builder.append(resultCode);
        break;
    }
    builder.append(", data=");
    builder.append(data);
    builder.append('}');
    return builder.toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(resultCode);
    // A presence flag is written before the Intent so that null data survives the round trip. The
    // Parcel constructor must read fields in exactly this order.
    dest.writeInt(data == null ? 0 : 1);
    if (data != null) {
      data.writeToParcel(dest, flags);
    }
  }

  /**
   * Reads in write order: the result code, the presence flag, then the Intent only when the flag
   * is non-zero.
   */
  public ActivityResult(Parcel in) {
    resultCode = in.readInt();
    data = in.readInt() != 0 ? Intent.CREATOR.createFromParcel(in) : null;
  }

  public static final Creator<ActivityResult> CREATOR =
      new Creator<ActivityResult>() {
        @Override
        public ActivityResult createFromParcel(Parcel source) {
          return new ActivityResult(source);
        }

        @Override
        public ActivityResult[] newArray(int size) {
          return new ActivityResult[size];
        }
      };
}
