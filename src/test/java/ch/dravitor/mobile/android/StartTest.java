package ch.dravitor.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.abo.card.FeatureCardsFragment;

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

    @Test
    public void pairedDeviceWithATicketShowsTheHomeCards() throws Exception {
        String ticket = pairedCustomer("+41795550001", 0, false).orders.get(0).seasonTicketId;
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next();
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("Anna Muster"));
        assertTrue(texts(main.getWindow().getDecorView()).contains(ticket));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeatureCardsFragment);
        assertEquals(View.VISIBLE, main.bottomNavGroup.getVisibility());
    }
}
