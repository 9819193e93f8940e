/*
 * Supplies the model id that AbstractModelSerializer writes ahead of each object.
 */
package app.serial;

public interface SerializableModel {
    int getModelId();
}
