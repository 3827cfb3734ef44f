/*
 * Robolectric tests of the Apputils helpers: joining string arrays, reading network state from the
 * connectivity service, picking a device identifier, and showing and hiding a progress dialog.
 * Each test sets the system state it needs through Robolectric shadows and then compares what the
 * helper returns.
 */
package com.mobile.orangepayment.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.mobile.orangepayment.R;
import com.mobile.orangepayment.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ApputilsTest {

    @Test
    public void arrayToStringJoinsOnlyTheNonEmptyEntries() {
        // Null and empty entries are dropped wherever they sit, so there are no leading or doubled
        // commas.
        assertEquals("a,b", Apputils.arrayToString(new String[]{"", "a", null, "", "b"}));
        assertEquals("a,b", Apputils.arrayToString(new String[]{"a", "", "b"}));
        // When nothing is left to join, the result is the empty string, not null.
        assertEquals("", Apputils.arrayToString(new String[]{null, ""}));
    }

    @Test
    public void isNetworkAvailableFollowsTheActiveNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's default active network counts as available.
        assertTrue(Apputils.isNetworkAvailable(app));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // A network that exists but is DISCONNECTED must count as unavailable, so the helper
        // checks the network's state, not only that it is there.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Apputils.isNetworkAvailable(app));
        // Having no active network at all must also give false rather than throwing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(Apputils.isNetworkAvailable(app));
    }

    @Test
    public void deviceIdWithheldByTheSystemGivesAndroidId() {
        Application app = RuntimeEnvironment.getApplication();
        // As Android 10 and newer do for ordinary apps that hold READ_PHONE_STATE.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // With the device id refused, the helper falls back to the secure ANDROID_ID setting, so
        // the value set here is the one returned.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", Apputils.getiIMEI(app));
    }

    @Test
    public void progressDialogShowsTheTextUntilHidden() {
        Activity activity = Robolectric.setupActivity(HomeActivity.class);
        Apputils.showProgressDialog("Loading", activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading", ((TextView) dialog.findViewById(R.id.textViewProgress)).getText().toString());
        // hideProgressDialog takes no dialog, so the helper itself keeps the dialog it showed
        // between the two calls.
        Apputils.hideProgressDialog();
        assertFalse(dialog.isShowing());
    }
}
