package com.mobile.orangepayment;

import android.app.Application;

import com.mobile.orangepayment.host.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on Robolectric, not a test: mvn test-compile exec:exec@start, optionally with
 * -Dsteps="tap Payout; type et_amount 100; tap Submit". It runs the stand-in server, opens the
 * launcher activity with the login that the larger app saves at sign-in, plays the steps and leaves a
 * PNG of each screen in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.startServer();
        try {
            Host.saveLogin("9876543210", "pass@123", Host.DEVICE_ID);
            Application app = RuntimeEnvironment.getApplication();
            Host host = new Host();
            host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            host.play(System.getProperty("steps", ""), new File("target/screens"));
        } finally {
            Host.stopServer();
        }
    }
}
