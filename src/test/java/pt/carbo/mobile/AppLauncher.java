package pt.carbo.mobile;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does, from SplashActivity, and prints the screen it lands on.
 * Run with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        Activity landed = Screens.start();
        assertNotNull(landed);
        System.out.println("Started SplashActivity, landed on " + landed.getClass().getSimpleName()
                + ": " + landed.getTitle());
    }
}
