package app.photo;

import app.torrabex.OrientationHelper;

import java.io.Serializable;

/**
 * Carries camera screen options as a Serializable bag: orientation type, guide and crop switches,
 * and display texts. They default to UNDEFINED, false or empty.
 */
public class PhotoConfig implements Serializable {

    public OrientationHelper.Orientation photoType = OrientationHelper.Orientation.UNDEFINED;
    public boolean guideEnabled = false;
    public boolean cropEnabled = false;
    public String title = "";
    public String subtitle = "";
    public String hint = "";
    public String confirmText = "";
    public String message = "";

}
