/*
 * Builds each frame's matrix by interpolating the angle, rotating a Camera about the Y axis,
 * moving the pivot to (centerX, centerY) and scaling about that point. The Camera is created in
 * initialize, so initialize must run before applyTransformation.
 */
package app.shared.mobile.core.ui.widget.card.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view around its vertical axis through (centerX, centerY). SCALE_DOWN shrinks the view
 * towards scale while it turns away, SCALE_UP grows it back from scale while it turns in.
 */
public class FlipAnimation extends Animation {

    public enum ScaleMode {
        SCALE_UP,
        SCALE_DOWN
    }

    public final float fromDegrees;
    public final float toDegrees;
    public final float centerX;
    public final float centerY;
    public final float scale;
    public final ScaleMode scaleMode;
    public Camera camera;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float scale,
                         ScaleMode scaleMode) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        // A scale outside (0, 1], such as 0, a negative value or 1.5, becomes 1, which turns
        // scaling off.
        this.scale = scale <= 0 || scale > 1 ? 1 : scale;
        this.scaleMode = scaleMode;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear sweep: from 0 to 90 at time 0.5 gives 45 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();

        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Without these two translations, the turn would pivot on the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);

        // With scale 0.8 at time 0.5, both modes give 0.9. SCALE_DOWN ends at 0.8 and SCALE_UP
        // ends at 1.
        float factor = scaleMode == ScaleMode.SCALE_DOWN
                ? 1 - (1 - scale) * interpolatedTime
                : scale + (1 - scale) * interpolatedTime;
        matrix.preScale(factor, factor, centerX, centerY);
    }
}
