/*
 * Opens a named source as an input stream, failing with IOException.
 */
package app.storage.impl;

import java.io.IOException;
import java.io.InputStream;

public interface StreamSource {
    InputStream open(String source) throws IOException;
}
