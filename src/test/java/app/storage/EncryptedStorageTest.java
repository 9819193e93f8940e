/*
 * Exercises four storage kinds that share one SharedPrefsStorage and one codec. A value written by
 * one kind under a key can be read back only by the same kind, even after new prefs and codec
 * objects stand in for a restart. Reading an encrypted entry with a different app id throws, and
 * the entry is then gone for the right id too. The static BaseApplication.instance is pointed at
 * the Robolectric application before each test and restored afterwards, so other tests see their
 * own instance.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import app.error.BaseApplication;
import app.serial.KryoStreamCodec;
import app.storage.error.StorageException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptedStorageTest {

    /**
     * The cast to BaseApplication before each test throws ClassCastException unless Robolectric
     * created the application as that type.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPrefsStorage prefs = new SharedPrefsStorage(app);
    private final KryoStreamCodec codec = new KryoStreamCodec();
    private BaseApplication previous;

    @Before
    public void useThisTestsApp() {
        // The previous instance is kept so that restore() can put it back after the test.
        previous = BaseApplication.instance;
        BaseApplication.instance = (BaseApplication) app;
    }

    @After
    public void restore() {
        BaseApplication.instance = previous;
    }

    @Test
    public void eachStorageReadsBackItsOwnValuesAfterARestart() throws Exception {
        // Two storage kinds write different values under the same key, which shows their entries
        // do not overwrite each other.
        new SecondaryStorage("app-id", prefs, codec).putValue("defaultAliasData", "alias-1");
        new PlainStorage("app-id", prefs, codec).putValue("defaultAliasData", "customer");

        // New prefs and codec objects carry no in-memory state, so only what was persisted can be
        // read back.
        SharedPrefsStorage reopened = new SharedPrefsStorage(app);
        KryoStreamCodec newCodec = new KryoStreamCodec();
        assertEquals("alias-1", new SecondaryStorage("app-id", reopened, newCodec).getValue("defaultAliasData"));
        assertEquals("customer", new PlainStorage("app-id", reopened, newCodec).getValue("defaultAliasData"));
        // The tertiary and encrypted kinds wrote nothing under this key, so they return null
        // instead of the other kinds' values.
        assertNull(new TertiaryStorage("app-id", reopened, newCodec).getValue("defaultAliasData"));
        assertNull(new EncryptedStorage("app-id", reopened, newCodec).getValue("defaultAliasData"));
    }

    @Test
    public void fileUnreadableWithAnotherSeedIsDropped() throws Exception {
        new EncryptedStorage("app-id", prefs, codec).putValue("secret", "s3cr3t");
        try {
            // A different app id cannot read the value written with "app-id", and the read is
            // expected to throw StorageException.
            new EncryptedStorage("other-app", prefs, codec).getValue("secret");
            fail("read with the wrong key");
        } catch (StorageException expected) {
            // the storage deletes a file it cannot read
        }
        // Even the correct app id now gets null, which shows the failed read removed the entry.
        assertNull(new EncryptedStorage("app-id", prefs, codec).getValue("secret"));
    }
}
