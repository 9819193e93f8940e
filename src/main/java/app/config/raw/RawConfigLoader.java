package app.config.raw;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import app.config.ConfigLoader;
import g.h.a.a_2;
import g.h.a.k_2;
import g.h.a.r.v;
import n.a.a.a.b_2;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class RawConfigLoader implements ConfigLoader {
    public Context context;

    public RawConfigLoader(Context context) {
        this.context = context;
    }

    /**
     * Loads the raw resource named after the module and parses it. Returns null if the resource is
     * missing or reading fails, and logs either case.
     */
    @Override
    public a_2 load(String module) {
        Resources resources = this.context.getResources();
        int id = resources.getIdentifier(module, "raw", this.context.getPackageName());
        // getIdentifier returns 0 when no raw resource has that name, so that case falls through
        // to the warning below.
        if (id > 0) {
            InputStream inputStream = resources.openRawResource(id);
            if (inputStream != null) {
                InputStreamReader reader = null;
                a_2 jsonElement = null;
                try {
                    reader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
                    jsonElement = v.k(reader, k_2.a()).n().m();
                    if (jsonElement != null) {
                        jsonElement = jsonElement.g();
                    }
                } catch (Exception ex) {
                    Log.e("RawConfigLoader", "Failed to read configuration for: " + module, ex);
                } finally {
                    // Reached on both the success and the exception path, so the reader is handed
                    // over either way.
                    b_2.c(reader);
                }
                // Null if parsing threw; the warning below is logged only when the resource itself
                // is missing.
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
