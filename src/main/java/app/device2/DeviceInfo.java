package app.device2;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The Class DeviceInfo.
 */
public class DeviceInfo {
	
	
	/**
	 * cloud must not be null, or unboxing it throws. telephonyManager is left unset.
	 */
	public DeviceInfo(Context context, Boolean cloud) {
		this.context = context;
		// only unboxed, the value is not kept
		cloud.booleanValue();
	}
	
	
    /** The telephony manager. */
    public TelephonyManager telephonyManager;
    
    public Context context;

    /**
     * Fetches the telephony manager anew, for example once the phone permission has been granted.
     */
    public void refresh() {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

}
