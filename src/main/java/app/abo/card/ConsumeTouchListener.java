package app.abo.card;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {

    /**
     * Holds no state, so one shared instance serves every view.
     */
    public static final ConsumeTouchListener INSTANCE = new ConsumeTouchListener();

    private ConsumeTouchListener() {
        // singleton
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Neither argument may be null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(v, "v");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(event, "event");
        // do not pass touch event to underlying card views.
        return true;
    }
}
