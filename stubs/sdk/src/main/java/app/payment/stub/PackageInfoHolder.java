// Stand-in for the internals of the Samsung Pay SDK that app/payment/stub/StubBase uses, for this
// app's tests; not the real SDK.
package app.payment.stub;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** What is installed of Samsung Pay: its package, its SDK service and the API level it offers. */
public final class PackageInfoHolder {
    static final String SPAY_PACKAGE = "com.samsung.android.spay";
    /** Samsung Pay is not installed. */
    static final int ERROR_SPAY_PKG_NOT_FOUND = -351;
    static final int STATUS_FOUND = 999;

    public final Context context;
    public final String partnerId;
    public final String packageName = SPAY_PACKAGE;
    public final String serviceName = SPAY_PACKAGE + ".sdk.PartnerService";
    public final boolean isWatch = false;
    public final PackageInfo packageInfo;
    public final String sdkVersion;

    public PackageInfoHolder(Context context, String partnerId) {
        this.context = context;
        this.partnerId = partnerId;
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(SPAY_PACKAGE, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        this.packageInfo = info;
        Bundle metaData = info == null || info.applicationInfo == null ? null : info.applicationInfo.metaData;
        this.sdkVersion = metaData == null ? "0" : metaData.getString("spay_sdk_api_level", "0");
    }

    /** 999 when Samsung Pay is installed, else the reason it cannot be used. */
    public int getStatus() {
        return packageInfo == null ? ERROR_SPAY_PKG_NOT_FOUND : STATUS_FOUND;
    }

    /** The SHA-256 of a signature, in lower-case hex. */
    public static String getSignatureHash(byte[] signature) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature);
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
