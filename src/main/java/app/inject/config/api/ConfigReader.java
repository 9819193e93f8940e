package app.inject.config.api;

import java.util.List;

/**
 * Key-based access to configuration strings, booleans and string lists.
 */
public interface ConfigReader {
    List<String> getStringList(String key);

    boolean containsKey(String key);

    String getString(String key);

    boolean getBoolean(String key);
}
