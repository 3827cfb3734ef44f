/*
 * Checks on Robolectric, through Host, that the launch intent opens HomeActivity and that tapping
 * the view labelled Payout leaves PayoutActivity on top.
 */
package com.mobile.orangepayment.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mobile.orangepayment.host.Host;
import com.mobile.orangepayment.solnonia.PayoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherOpensHomeWhichLeadsToPayout() {
        Application app = RuntimeEnvironment.getApplication();
        Host host = new Host();
        assertTrue(host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())) instanceof HomeActivity);
        // tap settles the looper, letting Host close the finished HomeActivity and open the
        // PayoutActivity it started.
        host.tap("Payout");
        assertTrue(host.top() instanceof PayoutActivity);
    }
}
