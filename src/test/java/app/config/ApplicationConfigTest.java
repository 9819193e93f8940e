/*
 * Checks how the root configuration is assembled. A backendBaseUrl system property redirects the
 * backend-derived addresses while the payment address keeps its shipped value. A stored env
 * preference makes CachingSource overlay the matching environment section on the root keys. The
 * config library caches system properties, so every step that changes them calls
 * ConfigFactory.invalidateCaches before a new ServiceProvider loads the tree.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.core.CachingSource;
import app.device.ServiceProvider;
import app.env.EnvironmentConfig;
import app.http.config.HttpConfigDefaults;
import app.storage.SharedPrefsStorage;

import com.typesafe.config.ConfigFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApplicationConfigTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /** Other tests of the same JVM may point the app at the stand-in; this one starts without. */
    private final String previous = System.clearProperty("backendBaseUrl");
    /**
     * JUnit builds a new instance for each test method, so these initializers clear both
     * properties before every test and keep the old values for restoreOverride.
     */
    private final String previousPayment = System.clearProperty("paymentServerUrl");

    @After
    public void restoreOverride() {
        // A property that was absent before is cleared rather than set, so the local address from
        // the first test cannot leak into later ones. The payment property is put back only if it
        // existed, since these tests never set it.
        if (previous == null) System.clearProperty("backendBaseUrl");
        else System.setProperty("backendBaseUrl", previous);
        if (previousPayment != null) System.setProperty("paymentServerUrl", previousPayment);
        // Drops the cached properties again so the next load sees the restored values.
        ConfigFactory.invalidateCaches();
    }

    @Test
    public void systemPropertyPointsTheBackendAddressesElsewhere() {
        ConfigFactory.invalidateCaches();
        ConfigNode shipped = new ServiceProvider(context).getRootNode();
        assertEquals("https://backend.example.invalid/api/", shipped.getString("backendApiUrl"));

        // Only the base changes. The checks below show the api, zip-code and manifest addresses
        // are all built from it.
        System.setProperty("backendBaseUrl", "http://127.0.0.1:8080/");
        ConfigFactory.invalidateCaches();
        ConfigNode root = new ServiceProvider(context).getRootNode();

        assertEquals("http://127.0.0.1:8080/api/", root.getString("backendApiUrl"));
        assertEquals("http://127.0.0.1:8080/offline/zipcodes.json", root.getString("zipCodesOfflineResourceUrl"));
        assertEquals("http://127.0.0.1:8080/offline/manifest.json",
                root.getNode("http-config").getNode("offlineResources").getString("manifestURI"));
        assertEquals("https://payment.example.invalid/", root.getString("paymentServerUrl"));
    }

    @Test
    public void selectedEnvironmentSectionOverridesTheRootKeys() {
        ConfigFactory.invalidateCaches();
        ServiceProvider provider = new ServiceProvider(context);
        SharedPrefsStorage prefs = new SharedPrefsStorage(context);

        assertEquals("https://backend.example.invalid/api/",
                new CachingSource(provider, environment(provider, prefs)).getRootNode().getString("backendApiUrl"));

        // With no env preference the production default applies. Storing dev selects the dev
        // section: its backendApiUrl wins, while appId still equals the root's value.
        prefs.putString("env", "dev");
        ConfigNode dev = new CachingSource(provider, environment(provider, prefs)).getRootNode();
        assertEquals("https://backend-dev.example.invalid/api/", dev.getString("backendApiUrl"));
        assertEquals(provider.getRootNode().getString("appId"), dev.getString("appId"));
    }

    /**
     * Builds the environment selector from the root's environment list, display names and prod and
     * dev defaults, reading the current choice from the given preferences.
     */
    private static EnvironmentConfig environment(ServiceProvider provider, SharedPrefsStorage prefs) {
        ConfigNode root = provider.getRootNode();
        return new EnvironmentConfig(new HttpConfigDefaults(), prefs, root.getStringList("environments"),
                root.getStringList("environmentNames"), root.getString("defaultEnvironmentProd"),
                root.getString("defaultEnvironmentDev"));
    }
}
