package app.offline;

import java.util.Locale;

import org.json.JSONObject;

import app.serial.json.JsonUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdatePolicy {
    public static final Logger log = LoggerFactory.getLogger(UpdatePolicy.class);

    /**
     * @param checkFrequency the check frequency, 0 if manual, negative if not set
     * @param autoUpdate the auto update mode, or null if not set
     */
    public UpdatePolicy(long checkFrequency, AutoUpdate autoUpdate) {
        this.checkFrequency = checkFrequency;
        this.autoUpdate = autoUpdate;
    }
    
    public static enum AutoUpdate {
        off,
        per_resource,
        full
    }
    
    public final long checkFrequency;
    public final AutoUpdate autoUpdate;

    /**
     * Parse the 'updatePolicy' field of the given json object and return the described policy.
     * 
     * @param obj the json object
     * @return the parsed policy (the checkFrequency is -1 if not set)
     */
    public static UpdatePolicy parse(JSONObject obj) {
        // -1 marks the frequency as not set, so the caller can inherit it.
        long period = -1l;
        AutoUpdate autoUpdate = null;
        
        JSONObject pol = obj.optJSONObject("updatePolicy");
        if (pol != null) {
            try {
                // Parsing the period
                String str = JsonUtils.getStringOrNull(pol, "checkFrequency");
                // "manual" maps to 0; anything else must be a decimal int. A missing key or an
                // out-of-range value fails the parse and leaves -1.
                period = "manual".equals(str)? 0l : Integer.parseInt(str);
            } catch(NumberFormatException e) {
                log.warn("Invalid 'checkFrequency' set in  '" + pol.toString() + "'");
            }
            String str = JsonUtils.getStringOrNull(pol, "autoUpdate");
            if (!StringUtils.isEmpty(str)) {
                try {
                    // Matching ignores case and turns hyphens into underscores, e.g.
                    // "Per-Resource" gives per_resource. Locale.US keeps lowercasing independent
                    // of the device locale.
                    autoUpdate = AutoUpdate.valueOf(str.toLowerCase(Locale.US).replace('-','_'));
                } catch(Exception e) {
                    // Unknown modes are logged and left null, so the default policy fills them in.
                    log.warn("Invalid 'autoUpdate' set in  '" + pol.toString() + "'");
                }
            }
        }
        return new UpdatePolicy(period, autoUpdate);
    }
}
