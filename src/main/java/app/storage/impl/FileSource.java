/*
 * StreamSource subtype adding no methods, implemented by the internal file storage.
 */
package app.storage.impl;

public interface FileSource extends StreamSource {
}
