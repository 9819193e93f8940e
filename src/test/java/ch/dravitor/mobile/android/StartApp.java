package ch.dravitor.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app as the phone does, from its launcher activity, against
 * the backend stand-in, follows the activities it starts, and writes what each screen shows (its
 * texts on standard output, a screenshot in target/screens/). It checks nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int shown = 1; screen != null && shown <= 5; shown++) {
            show(shown, screen);
            Intent next = null;
            for (int tries = 0; next == null && tries < 50; tries++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(app()).getNextStartedActivity();
            }
            screen = next == null ? null : start(next);
        }
    }

    private static void show(int number, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen " + number + ": " + screen.getClass().getSimpleName() + " " + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + number + "-" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
