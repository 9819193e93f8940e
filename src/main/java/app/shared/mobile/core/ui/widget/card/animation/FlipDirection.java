package app.shared.mobile.core.ui.widget.card.animation;

/**
 * Turning direction of a card flip: the first view turns away by 90 degrees and the second view
 * turns in from the opposite 90 degrees.
 */
public enum FlipDirection {
    LEFT_RIGHT,
    RIGHT_LEFT;

    public float getStartDegreeForFirstView() {
        return 0;
    }

    public float getStartDegreeForSecondView() {
        return this == LEFT_RIGHT ? -90 : 90;
    }

    public float getEndDegreeForFirstView() {
        return this == LEFT_RIGHT ? 90 : -90;
    }

    public float getEndDegreeForSecondView() {
        return 0;
    }

    public FlipDirection theOtherDirection() {
        return this == LEFT_RIGHT ? RIGHT_LEFT : LEFT_RIGHT;
    }
}
