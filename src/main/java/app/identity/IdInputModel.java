/*
 * Holds one identity capture as public fields: the chosen ID type, the photo and side image paths,
 * and a skipped flag. It is Serializable and reports model id 1.
 */
package app.identity;

import app.serial.SerializableModel;

import java.io.Serializable;

public class IdInputModel implements SerializableModel, Serializable {

    public boolean skipped = false;
    public String photoPath;
    public IdType idType;
    public String backPath;
    public String frontPath;

    public boolean hasBackPath() {
        return backPath != null;
    }

    public boolean hasFrontPath() {
        return frontPath != null;
    }

    @Override
    public int getModelId() {
        return 1;
    }
}
