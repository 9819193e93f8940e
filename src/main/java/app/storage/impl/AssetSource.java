/*
 * Opens named files from the application's packaged assets through the App singleton. IOException
 * from the asset manager propagates unchanged.
 */
package app.storage.impl;

import java.io.IOException;
import java.io.InputStream;

import ch.dravitor.mobile.android.App;

public class AssetSource implements StreamSource {
    public AssetSource() {

    }

    @Override
    public InputStream open(String source) throws IOException {
        try {
            return App.getInstance().getAssets().open(source);
        } catch (IOException e) {
            throw e;
        }
    }
}
