package app.offline;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.offline.UpdatePolicy.AutoUpdate;
import app.serial.json.JsonUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfflineResource {
    public static final Logger log = LoggerFactory.getLogger(OfflineResource.class);

    public final String url;
    public final String lastModified;
    public final String etag;
    public final UpdatePolicy updatePolicy;
    public final boolean isPackage;
    
    public OfflineResource(String url, boolean isPackage, String lastModified, String etag, UpdatePolicy updatePolicy, List<OfflineVariant> variants) {
        this.url = url;
        this.isPackage = isPackage;
        this.lastModified = lastModified;
        this.etag = etag;
        this.updatePolicy = updatePolicy;
    }

    /**
     * Parse an json object into an OfflineResource.
     * 
     * @param obj the json object to parse
     * @param defaultPolicy the default policy to use for the parts of the update policy not set in the json
     * @param resourceManifestUrl the absolute url of the manifest (relative hrefs are resolved against it)
     * @return the resource or null if parsing was not possible
     */
    public static OfflineResource fromJson(JSONObject obj, UpdatePolicy defaultPolicy, URI resourceManifestUrl) {
        // A null object yields null rather than throwing, like every other reason the resource is
        // rejected.
        if (obj == null) return null;
        
        String url = null;
        try {
            // A missing "href" throws here, which leaves url null so the resource is rejected
            // below.
            url = obj.getString("href");
        } catch (JSONException e) {
            // Not found will return null.
        }
        if (url == null) {
            return null;
        }
        // The url we parse can be relative to the parent manifest.
        if (!UrlUtils.isAbsoluteUrl(url)) {
            url = resourceManifestUrl.resolve(url).toString();
        }
        boolean isPackage = JsonUtils.getBooleanOrDefault(obj, "package", false);

        List<OfflineVariant> variants = null;
        JSONArray variantsArray;
        try {
            // A "variants" value that is not an array is treated as absent.
            variantsArray = obj.has("variants")? obj.getJSONArray("variants") : null;
        } catch (JSONException e1) {
            variantsArray = null;
        }
        
        // The list is created only for a non-empty array, so variants stays null when absent. If
        // every entry is skipped, it is empty but not null.
        final int varientCount = (variantsArray != null? variantsArray.length() : 0);
        if (varientCount > 0) {
            variants = new ArrayList<>();
            for (int i = 0; i < varientCount; i++) {
                // Entries that are not objects are skipped silently.
                JSONObject variantObj = variantsArray.optJSONObject(i);
                if (variantObj != null) {
                    String variantUrl = JsonUtils.getStringOrNull(variantObj, "href");
                    if (StringUtils.isEmpty(variantUrl)) {
                        continue;
                    }
                    String variantEtag = JsonUtils.getStringOrNull(variantObj, "etag");
                    String variantLastModified = JsonUtils.getStringOrNull(variantObj, "lastModified");
                    JSONArray tagsArray;
                    try {
                        tagsArray = variantObj.has("tags")? variantObj.getJSONArray("tags") : null;
                    } catch (JSONException e) {
                        tagsArray = null;
                    }
                    List<String> tags = new ArrayList<String>();
                    if (tagsArray != null) {
                        final int tagsCount = tagsArray.length();
                        for (int j = 0; j < tagsCount; j++) {
                            String tag = tagsArray.optString(j);
                            if (StringUtils.isEmpty(tag)) {
                                continue;
                            }
                            tags.add(tag);
                        }
                    }
                    OfflineVariant variant = new OfflineVariant(tags, variantUrl, variantLastModified, variantEtag);
                    variants.add(variant);
                }
            }
        }
        
        /*
         * Note: The 'etag' and 'lastModified' fields are optional for the main url.
         * If not present in the main url, we will use those of the first variant. But we don't merge between fields set
         * in the main resource and the field set in the variants. If a field is not set on the main resource, we will always use the same one
         * (the one of the first variant)...
         */
        
        String lastModified = JsonUtils.getStringOrNull(obj, "lastModified");
        // Fallback reads only the first kept variant, so a variant skipped above never supplies
        // these values.
        if (lastModified == null && variants != null && !variants.isEmpty()) {
            lastModified = variants.get(0).lastModified;
        }
        String etag = JsonUtils.getStringOrNull(obj, "etag");
        if (etag == null && variants != null && !variants.isEmpty()) {
            etag = variants.get(0).etag;
        }
        final UpdatePolicy pol = UpdatePolicy.parse(obj);
                
        // Parts of the policy not set on the resource are taken from the default policy
        boolean overrided = false;
        long checkFrequency = pol.checkFrequency;
        // A negative frequency means "not set" and is inherited. Zero means manual and is kept.
        // defaultPolicy must be non-null whenever either field is unset.
        if (checkFrequency < 0) {
            overrided = true;
            checkFrequency = defaultPolicy.checkFrequency;
        }
        AutoUpdate autoUpdate = pol.autoUpdate;
        if (autoUpdate == null) {
            overrided = true;
            autoUpdate = defaultPolicy.autoUpdate;
        }
        // A new policy is built only when something was inherited; otherwise the parsed instance
        // is reused. E.g. resource (3600, unset) with default (60, full) gives (3600, full).
        UpdatePolicy mergedPol = overrided ? new UpdatePolicy(checkFrequency, autoUpdate) : pol;
        OfflineResource res = new OfflineResource(url, isPackage, lastModified, etag, mergedPol, variants);
        return res;
    }
    
    public AutoUpdate getAutoUpdate() {
        // A missing policy or an unset mode reads as off.
        return (updatePolicy != null && updatePolicy.autoUpdate != null)? updatePolicy.autoUpdate : AutoUpdate.off;
    }
    
    public long getCheckFrequency() {
        // A missing policy reads as 0 (manual). An unset negative value inside a policy is
        // returned as is.
        return (updatePolicy != null)? updatePolicy.checkFrequency : 0l;
    }
    
    @Override
    public String toString() {
        return "OfflineResource [url=" + url + ", package=" + isPackage + ", lastModified=" + lastModified + ", etag=" + etag + ", checkFrequency=" + getCheckFrequency() + ", autoUpdate=" + getAutoUpdate() + "]";
    }
}
