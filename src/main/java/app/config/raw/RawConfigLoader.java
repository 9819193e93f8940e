/*
 * Loads a Typesafe Config for a module from the Android raw resource with the same name in the
 * app's own package. It parses the resource as UTF-8, resolves substitutions and returns the
 * result. When the resource is missing or cannot be parsed, it logs and returns null.
 */
package app.config.raw;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import app.config.ConfigLoader;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigParseOptions;
import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class RawConfigLoader implements ConfigLoader {
    public Context context;

    public RawConfigLoader(Context context) {
        this.context = context;
    }

    @Override
    public Config load(String module) {
        Resources resources = this.context.getResources();
        // getIdentifier returns 0 when no raw resource has this name, which sends control to the
        // warning below.
        int id = resources.getIdentifier(module, "raw", this.context.getPackageName());
        if (id > 0) {
            InputStream inputStream = resources.openRawResource(id);
            if (inputStream != null) {
                InputStreamReader reader = null;
                Config jsonElement = null;
                try {
                    reader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
                    jsonElement = ConfigFactory.parseReader(reader, ConfigParseOptions.defaults());
                    if (jsonElement != null) {
                        // resolve() substitutes ${...} references inside the file, and a reference
                        // it cannot resolve throws into the catch.
                        jsonElement = jsonElement.resolve();
                    }
                } catch (Exception ex) {
                    Log.e("RawConfigLoader", "Failed to read configuration for: " + module, ex);
                } finally {
                    // Closing the reader also closes the resource stream; closeQuietly ignores
                    // close errors and a null reader.
                    IOUtils.closeQuietly(reader);
                }
                return jsonElement;
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Cannot load default config file for module ");
        stringBuilder.append(module);
        stringBuilder.append(", please check the raw folder");
        Log.w("RawConfigLoader", stringBuilder.toString());
        return null;
    }
}
