/*
 * Readable preferences plus a nested editor type that declares no members.
 */
package app.storage.api;

public interface PreferenceStore extends ReadablePreferences {
    interface PreferenceEditor {
    }
}
