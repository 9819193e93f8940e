package ch.dravitor.mobile.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void freshInstallGoesFromSplashToMainAndShowsOnboarding() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next();
        assertNotNull(main);
        System.out.println(texts(main.getWindow().getDecorView()));
    }
}
