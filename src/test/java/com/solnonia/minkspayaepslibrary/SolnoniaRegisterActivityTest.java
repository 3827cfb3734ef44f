/*
 * Robolectric tests of the register activity that a caller app launches with retailer, developer,
 * agent and location extras. Before each test the server is started and the device prepared. Each
 * test launches with the extras from caller and then checks the screen, toasts, stored preferences
 * or the result returned to the caller. The agent id selects the server-side record and so the
 * path: AG777 has no record, AG101 is pending, AG102 rejected, AG103 processing, and AG104 is sent
 * on to HomeScreen for a transaction.
 */
package com.solnonia.minkspayaepslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import com.mobile.orangepayment.host.Host;
import com.tapits.fingpay.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SolnoniaRegisterActivityTest {

    private final Host host = new Host();

    @Before
    public void startServer() throws Exception {
        Host.startServer();
        Host.prepareDevice();
    }

    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    /** The extras a caller app passes, for the given agent. */
    static Intent caller(String agentId) {
        // Every extra here is a valid value, so a test changes one field by putting the same key
        // again, which replaces the earlier value.
        return new Intent(RuntimeEnvironment.getApplication(), SolnoniaRegisterActivity.class)
                .putExtra("retailer_mobile_number", "9876543210")
                .putExtra("developer_key", "DEMO_DEVELOPER_KEY")
                .putExtra("developer_pass", "DEMO_DEVELOPER_PASS")
                .putExtra("partner_agent_id", agentId)
                .putExtra("txn_req_id", "TXN1001")
                .putExtra("latitude", 19.076)
                .putExtra("longitude", 72.8777);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int page(Activity activity) {
        // This returns the ViewPager's page index. In these tests 0 is the page of personal and
        // shop fields, and 1 is the page with PAN and Aadhaar.
        return ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem();
    }

    @Test
    public void missingRequiredFieldCloses() {
        // A five-digit mobile number fails the required-field check, which shows a toast and
        // finishes the activity at once.
        host.start(caller("AG101").putExtra("retailer_mobile_number", "98765"));
        assertEquals("Kindly Pass Required Fields", ShadowToast.getTextOfLatestToast());
        assertNotNull(host.finished());
    }

    @Test
    public void gpsAndAndroidIdStandInForMissingLocationAndDeviceId() {
        Application app = RuntimeEnvironment.getApplication();
        // A null device id and 0.0 coordinates make the activity fall back to ANDROID_ID and to
        // the GPS last known location.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(18.52);
        location.setLongitude(73.85);
        LocationManager locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        SolnoniaRegisterActivity activity = (SolnoniaRegisterActivity) host.start(caller("AG101")
                .putExtra("latitude", 0.0).putExtra("longitude", 0.0));
        assertEquals("a1b2c3d4", activity.imei);
        // 73.85 is the GPS longitude, not the caller's 72.8777, because 0.0 was passed and is
        // treated as missing.
        assertEquals(73.85, activity.longitude, 0.0);
        // The agent's record is still fetched and shown with the substituted values.
        assertEquals("Asha Patil", text(activity, R.id.et_name));
    }

    @Test
    public void deviceIdWithheldByTheSystemFallsBackToAndroidId() {
        Application app = RuntimeEnvironment.getApplication();
        // As Android 10 and newer do for ordinary apps that hold READ_PHONE_STATE.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // The activity's own fallback must turn the refused device id into ANDROID_ID.
        SolnoniaRegisterActivity activity = (SolnoniaRegisterActivity) host.start(caller("AG101"));
        assertEquals("a1b2c3d4", activity.imei);
        assertEquals("Asha Patil", text(activity, R.id.et_name));
    }

    @Test
    public void permissionAlreadyHeldIsReadWhenTheOtherIsGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each pass denies one of the two permissions while the other stays granted, then grants
        // it through the result callback.
        for (String asked : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}) {
            shadowOf(app).denyPermissions(asked);
            SolnoniaRegisterActivity activity = Robolectric.buildActivity(SolnoniaRegisterActivity.class, caller("AG101")).setup().get();
            // The activity asks only for the permission it lacks, and it is first in the request.
            assertEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(app).grantPermissions(asked);
            // The grant is applied before the callback, so the activity can read both the
            // permission it just got and the one it already held.
            activity.onRequestPermissionsResult(12, new String[]{asked}, new int[]{PackageManager.PERMISSION_GRANTED});
            // The load after the grant finishes asynchronously, so the loop waits in 20 ms steps,
            // at most 250 times (about 5 s), until the progress bar is hidden.
            for (int i = 0; i < 250 && activity.findViewById(R.id.progressbar).getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            // Both the device id and the agent record have been read by now.
            assertEquals(Host.DEVICE_ID, activity.imei);
            assertEquals("Asha Patil", text(activity, R.id.et_name));
        }
    }

    @Test
    public void unknownAgentGetsTheEmptyWizard() {
        Activity activity = host.start(caller("AG777"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
        // An unknown agent gets empty fields, and the redirect type is stored as register.
        assertEquals("", text(activity, R.id.et_name));
        assertEquals("register", SharedPrefManager.getInstance(activity).get(SharedPrefManager.REDIRECT_TYPE));
    }

    @Test
    public void pendingAgentGetsTheWizardPrefilledFromItsRecord() {
        // A pending agent's stored record fills fields on both wizard pages, including the PAN and
        // driving licence on the second.
        Activity activity = host.start(caller("AG101"));
        assertEquals("Asha Patil", text(activity, R.id.et_name));
        assertEquals("Maharashtra", ((Spinner) activity.findViewById(R.id.sp_shop_state)).getSelectedItem());
        assertEquals("Shop 1, Market Lane", text(activity, R.id.et_shop_address));
        assertEquals("9820000001", text(activity, R.id.et_alternate_mobile));
        assertEquals("ABCDE0001F", text(activity, R.id.et_pan));
        assertEquals("MH012010000001", text(activity, R.id.et_driving_license));
    }

    @Test
    public void rejectedAgentKeepsTheFirstAndLastName() {
        Activity activity = host.start(caller("AG102"));
        // A rejected record raises this toast but still fills the name field.
        assertEquals("Your Application is Rejected , Kindly Update the Valid Data.", ShadowToast.getTextOfLatestToast());
        assertEquals("Ravi Sharma", text(activity, R.id.et_name));
    }

    @Test
    public void processingAgentGetsTheStatusScreen() {
        host.start(caller("AG103"));
        // A processing agent goes straight to the status screen, and the register activity
        // finishes.
        assertTrue(host.top() instanceof SolnoniaStatusActivity);
        assertNotNull(host.finished());
    }

    @Test
    public void wizardRegistersANewAgentAndEndsOnTheStatusScreen() {
        Activity activity = host.start(caller("AG777"));
        host.tap("btn_next");
        // Next with empty fields stays on page 0, so the first page is validated before the wizard
        // moves on.
        assertEquals(0, page(activity));
        String[][] fields = {{"et_name", "Kiran Rao"}, {"et_email", "kiran@shop.example"}, {"et_dob", "1990-05-01"},
                {"et_address", "5 Hill Road"}, {"et_area", "Camp"}, {"et_city", "Pune"}, {"et_district", "Pune"},
                {"et_pin_code", "411001"}, {"et_shop_name", "Kiran Telecom"}, {"et_alternate_mobile", "9822000001"},
                {"et_shop_address", "7 Main Street"}, {"et_shop_area", "Camp"}, {"et_shop_city", "Pune"},
                {"et_shop_district", "Pune"}, {"et_shop_pin_code", "411002"}};
        for (String[] field : fields) {
            host.type(field[0], field[1]);
        }
        host.select("sp_state", "Maharashtra");
        host.select("sp_shop_state", "Maharashtra");
        host.tap("btn_next");
        assertEquals(1, page(activity));
        // Back returns to page 0, and Next then moves forward again without retyping, since the
        // typed values stay in place.
        host.tap("btn_back");
        assertEquals(0, page(activity));
        host.tap("btn_next");
        host.type("et_pan", "ABCDE1234F");
        host.type("et_aadhaar", "123412341234");
        // Submit registers the agent and opens the status screen, and the shop state chosen on the
        // spinner is saved to preferences.
        host.tap("btn_submit");
        assertTrue(host.top() instanceof SolnoniaStatusActivity);
        assertEquals("Maharashtra", SharedPrefManager.getInstance(activity).get(SharedPrefManager.SHOP_STATE));
    }

    @Test
    public void refusedRegistrationShowsTheServerMessage() {
        Activity activity = host.start(caller("AG101"));
        host.tap("btn_next");
        // The server refuses this PAN, so the wizard stays on page 1 and shows the server's
        // message as a toast.
        host.type("et_pan", "PAN123");
        host.tap("btn_submit");
        assertEquals("Invalid PAN Number", ShadowToast.getTextOfLatestToast());
        assertEquals(1, page(activity));
    }

    @Test
    public void serverErrorShowsItsMessage() {
        // A wrong developer pass makes the server fail the first request, and its message appears
        // in the error view rather than a toast.
        Activity activity = host.start(caller("AG101").putExtra("developer_pass", "wrong"));
        assertEquals("Invalid Developer Credentials", text(activity, R.id.txt_error_message));
    }

    @Test
    public void noServerShowsTheConnectionError() throws Exception {
        // With the server stopped, the connection failure is shown as this fixed text.
        Host.stopServer();
        Activity activity = host.start(caller("AG101"));
        assertEquals("No Internet Connection. Kindly check your network and try again.", text(activity, R.id.txt_error_message));
    }

    /** Runs a transaction of the APPROVED agent through HomeScreen and returns what the caller gets. */
    private Bundle transact(int type, String amount) {
        // An agent with a transaction type is sent straight on to HomeScreen. Proceed returns its
        // reply, and the caller gets RESULT_OK with extras whose keys differ from HomeScreen's.
        assertTrue(host.start(caller("AG104").putExtra("type", type).putExtra("amount", amount)) instanceof HomeScreen);
        host.tap("Proceed");
        assertEquals(Activity.RESULT_OK, shadowOf(host.finished()).getResultCode());
        return shadowOf(host.finished()).getResultIntent().getExtras();
    }

    @Test
    public void successfulWithdrawalIsConfirmedAndReturned() {
        // 500 is within HomeScreen's starting balance of 10000. That balance is static and shared
        // by every test in the process, so earlier withdrawals lower it.
        Bundle result = transact(2, "500");
        assertEquals("success", result.getString("callback_status"));
        assertEquals("success", result.getString("callback_message"));
        assertEquals("Transaction Successful", result.getString("message"));
        assertEquals("Cash Withdrawal", result.getString("transType"));
        assertTrue(result.getBoolean("status"));
        assertEquals(500.0, result.getDouble("transAmount"), 0.0);
        // The RRN is the clock in milliseconds modulo 10^12, zero-padded, so it is always 12
        // digits long.
        assertEquals(12, result.getString("bankRrn").length());
    }

    @Test
    public void failedWithdrawalIsReportedToFailTxn() {
        // 99999999 is above any balance HomeScreen can hold, since it starts at 10000 and only
        // falls. The withdrawal fails, yet callback_status is still success.
        Bundle result = transact(2, "99999999");
        assertEquals("success", result.getString("callback_status"));
        assertEquals("Insufficient Balance", result.getString("message"));
        assertEquals(false, result.getBoolean("status"));
    }

    @Test
    public void balanceEnquiryIsReportedToFailTxn() {
        // For type 4 HomeScreen ignores the amount and returns the balance, which stays positive
        // as long as earlier withdrawals have not used all 10000.
        Bundle result = transact(4, "");
        assertEquals("success", result.getString("callback_status"));
        assertEquals("Balance Enquiry", result.getString("transType"));
        assertTrue(result.getDouble("balAmount") > 0);
    }

    @Test
    public void refusedTransactionShowsItsMessage() {
        Activity activity = host.start(caller("AG104").putExtra("type", 2).putExtra("amount", "abc"));
        // "abc" does not parse as an amount, and the refusal is shown in the register activity's
        // error view.
        assertEquals("Invalid Amount", text(activity, R.id.txt_error_message));
    }

    @Test
    public void cancelOnHomeScreenClosesTheLibrary() {
        host.start(caller("AG104").putExtra("type", 4));
        // Cancel makes HomeScreen return RESULT_CANCELED, and the caller receives RESULT_CANCELED.
        host.tap("Cancel");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host.finished()).getResultCode());
    }
}
