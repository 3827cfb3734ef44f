/*
 * Robolectric tests of the payout screen that is opened from the home screen. Each test logs in,
 * taps Payout, types an amount and reads the toast the screen answers with. The server is started
 * before each test and stopped after it. The expected texts imply an available balance of Rs
 * 5000.00 at the start of every test. Tests that stop the server early cover the paths that never
 * get a reply.
 */
package com.mobile.orangepayment.solnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mobile.orangepayment.R;
import com.mobile.orangepayment.activity.HomeActivity;
import com.mobile.orangepayment.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayoutActivityTest {

    private final Host host = new Host();

    @Before
    public void openPayout() throws Exception {
        Host.startServer();
        // The login is saved before HomeActivity starts, so the home screen reads it when it is
        // created.
        Host.saveLogin("9876543210", "pass@123", Host.DEVICE_ID);
        host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        host.tap("Payout");
    }

    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    private String submit(String amount) {
        host.type("et_amount", amount);
        host.tap("Submit");
        // Only the latest toast is returned, so a test sees the screen's last message after
        // Submit.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void amountWithinBalanceIsPaidOut() {
        // 5000.00 minus the 100.00 paid out leaves the 4900.00 in the message.
        assertEquals("Payout Request of Rs 100.00 Accepted. Available Balance Rs 4900.00", submit("100"));
    }

    @Test
    public void amountAboveBalanceIsRefused() {
        assertEquals("Insufficient Balance. Available Balance Rs 5000.00", submit("999999"));
    }

    @Test
    public void emptyAmountIsNotSent() throws Exception {
        // The server is stopped first, so this text shows the empty amount is refused locally; a
        // sent request would give the connection error of the next test instead.
        Host.stopServer();
        assertEquals("Enter Valid Amount.", submit(""));
    }

    @Test
    public void noAnswerSaysErrorToConnect() throws Exception {
        Host.stopServer();
        assertEquals("Sorry!! Error to connect.", submit("100"));
    }

    @Test
    public void backArrowAndBackReturnHomeWithTheSlide() {
        Activity payout = host.top();
        host.tap("backarrow");
        assertTrue(host.top() instanceof HomeActivity);
        // The payout activity captured before the tap records the slide animation it asked for
        // when it closed.
        assertEquals(R.anim.slide_in_right, shadowOf(payout).getPendingTransitionEnterAnimationResourceId());
        host.tap("Payout");
        // Payout is reopened so the system Back path is checked as well as the arrow.
        host.back();
        assertTrue(host.top() instanceof HomeActivity);
    }
}
