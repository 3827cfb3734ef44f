/*
 * Runs a payment-agent flow from the intent extras read in onCreate. It gets a device id and a
 * location, asking for runtime permissions when needed, checks that the required extras are
 * present, and asks the server for the agent record. The agent's approval status then picks the
 * path: the two-page registration pager, SolnoniaStatusActivity, or a create_txn_req_id call that
 * launches HomeScreen for a result. That result is reported to transactionStatus or to fail_txn,
 * and the activity then finishes with RESULT_OK and result extras. Every request reads the shared
 * fields, and fail_txn also needs the aeps_txn_id saved by the create step.
 */
package com.solnonia.minkspayaepslibrary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tapits.fingpay.HomeScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both fragment listeners, so the pages report their next and back presses here. The
 * activity, not the fragments, moves the pager and decides when to query the server again.
 */
public class SolnoniaRegisterActivity extends AppCompatActivity implements PersonalDetailsFragment.OnStepOneListener,
        KYCFragment.OnStepTwoListener{
    /**
     * Built in processdata only after the start-up checks pass. Until then the pager has no
     * adapter and stays hidden.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Request code shared by every permission request in this class. onRequestPermissionsResult
     * ignores results that carry any other code.
     */
    private static final int MY_PERMISSIONS_REQUEST = 12;
    /**
     * Pages change only through setCurrentItem calls in the fragment listener callbacks below.
     */
    private NonSwipeableViewPager mViewPager;
    /**
     * Of these, only aeps_txn_id starts as "". It is set from the create_txn_req_id reply and
     * later sent with fail_txn.
     */
    String developer_key,developer_pass,mobile_no,partner_agent_id,txn_req_id,aeps_txn_id="";
    /**
     * Read from the intent with a default of 0.0. getLocationDetails treats 0.0 in either
     * coordinate as missing and then replaces both.
     */
    protected double latitude;
    protected double longitude;
    /**
     * Becomes true once a location is held. Start-up goes on only when this is true and imei is
     * non-empty.
     */
    boolean isLoation=false;
    ProgressBar progressBar;
    TextView txt_error_msg;
    /**
     * Starts as the intent's imei extra, which is null if the extra is absent. getImei replaces it
     * whenever READ_PHONE_STATE is held, so the extra's value survives only while that permission
     * is missing.
     */
    public String imei = "";
    /**
     * Request code for HomeScreen. onActivityResult acts only on results that carry it.
     */
    private static final int CODE = 1;
    /**
     * Sent to create_txn_req_id and to HomeScreen as AMOUNT. It keeps its initial value when the
     * intent has no amount extra.
     */
    String amount="";
    String udd="";
    /**
     * Passed to HomeScreen as AMOUNT_EDITABLE. Nothing in this class sets it to true.
     */
    boolean amount_editable=false;
    /**
     * Transaction kind from the intent; 2 and 4 give txttype its two names. With no type extra it
     * stays 0 and txttype keeps its initial value.
     */
    int type;
    String txttype="";

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solnonia_register);

        // Every required extra is read before any check. A missing one comes back null and is
        // judged later by processdata's validation.
        mobile_no = getIntent().getStringExtra("retailer_mobile_number");
        developer_key = getIntent().getStringExtra("developer_key");
        developer_pass = getIntent().getStringExtra("developer_pass");
        partner_agent_id = getIntent().getStringExtra("partner_agent_id");
        txn_req_id = getIntent().getStringExtra("txn_req_id");
        latitude = getIntent().getDoubleExtra("latitude",0.0);
        longitude = getIntent().getDoubleExtra("longitude",0.0);
        imei = getIntent().getStringExtra("imei");
        if(getIntent().hasExtra("udd"))
            udd = getIntent().getStringExtra("udd");

        if(getIntent().hasExtra("amount"))
            amount = getIntent().getStringExtra("amount");

        // Because hasExtra guards this call, the default of 2 is used only when the extra exists
        // with a non-int value. Any value other than 2 or 4 leaves txttype unchanged.
        if(getIntent().hasExtra("type")){
            type = getIntent().getIntExtra("type",2);
            if(type == 2){
                txttype = "WITHDRAWAL";
            }else if(type == 4){
                txttype = "BALANCE_ENQUIRY";
            }
        }
        setTitle(getIntent().getStringExtra("actionbar_title"));
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        txt_error_msg = (TextView)findViewById(R.id.txt_error_message);
        mViewPager = (NonSwipeableViewPager) findViewById(R.id.container);
        //initalisations
        progressBar.setVisibility(View.VISIBLE);
        // Only the spinner shows until a server reply decides whether the pager or the error text
        // appears.
        txt_error_msg.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);

        // Below API 23 permissions are granted at install time, so the values are read directly.
        // From 23 on each is read here only when its permission is already granted; the others
        // are read by onRequestPermissionsResult, which continues the start-up.
        if (Build.VERSION.SDK_INT < 23) {
            imei = getImei();
            isLoation  = getLocationDetails();
        } else {
            // Returns true only when both permissions are already held. Otherwise the missing ones
            // have just been requested, and the answer arrives in onRequestPermissionsResult.
            boolean permissionStatus =  checkAndRequestPermissions();
            if(permissionStatus) {
                imei = getImei();
                isLoation = getLocationDetails();
            } else {
                // Reads whatever is already granted now. A later grant of the other permission can
                // then complete the pair in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                    imei = getImei();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    isLoation = getLocationDetails();
            }
        }

        // Start-up continues only with both a device id and a location. Otherwise it waits for the
        // permission callback; if that never supplies both, the spinner stays and nothing is
        // fetched.
        if(imei != null && !imei.isEmpty() && isLoation )
        {
            processdata();
        }

    }
    /**
     * Entered from onCreate and from onRequestPermissionsResult. It repeats the readiness test, so
     * a call from either place behaves the same.
     */
    public void processdata()
    {
        if(imei != null && !imei.isEmpty() && isLoation )
        {
            // isValid ends true as soon as any check flags its field, and fetchAgentDetails runs
            // only while it stays false. For example, a bad mobile number alone sets it true, and
            // the later checks can only keep it true.
            boolean isValid = DefineMethods.isInvalidValidData(developer_key);
            isValid = DefineMethods.isInValidMobileNumber(mobile_no) ? true : isValid;
            isValid = DefineMethods.isInvalidValidData(developer_pass) ? true : isValid;
            isValid = DefineMethods.isInvalidValidData(partner_agent_id) ? true : isValid;
            isValid = DefineMethods.isInvalidValidData(txn_req_id) ? true : isValid;

            if(!isValid){
                fetchAgentDetails();
            }else{
                // Any missing or rejected field ends the activity without sending a request.
                Toast.makeText(getApplicationContext(),"Kindly Pass Required Fields",Toast.LENGTH_SHORT).show();
                finish();
            }

            // The adapter is attached in both branches. While a request is pending the pager stays
            // hidden.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mSectionsPagerAdapter);
        }

    }
    /**
     * Returns true at once when the intent gave both coordinates as non-zero. Otherwise it asks
     * GPSTracker: on success both fields are overwritten, and on failure a dialog offers the
     * location settings screen and false is returned. Nothing in this method checks again after
     * the user comes back from settings.
     */
    public boolean getLocationDetails() {
        // A real coordinate of exactly 0.0 on either axis also counts as missing here.
        if(latitude == 0.0 || longitude==0.0) {
            GPSTracker gps = new GPSTracker(this);
            if (gps.canGetLocation()) {
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                return true;
            } else {
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Set the Alert Dialog Message
                builder.setTitle("GPS is settings");
                builder.setMessage("Turn on your GPS to find nearby helpers");
                // Opens the system location settings screen, with this activity left underneath.
                builder.setPositiveButton("Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                return false;
            }
        }else{
            return true;
        }

    }
    /**
     * Returns null, not an empty string, while READ_PHONE_STATE is missing, and fires a permission
     * request as a side effect; callers test for both null and empty. With the permission held,
     * falls back to ANDROID_ID when the device id fails Utils.isValidString or is withheld, as
     * Android 10 and newer do for ordinary apps.
     */
    public String getImei() {

        TelephonyManager telephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            checkAndRequestPermissions();
            return null;
        }else{
            try {
                // getDeviceId can throw SecurityException. The null that results falls through to
                // the fallback below.
                imei = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                imei = null;
            }
            if(!Utils.isValidString(imei)){
                imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }

        }
        return  imei;
    }
    /**
     * Collects only the permissions not yet granted and asks for them in one request under
     * MY_PERMISSIONS_REQUEST. It returns true only when nothing was missing. False means a request
     * is now outstanding, and its answer comes through onRequestPermissionsResult.
     */
    private  boolean checkAndRequestPermissions() {
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int phoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);


        List<String> listPermissionsNeeded = new ArrayList<>();

        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST);
            return false;
        }

        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST) {
            // An empty grantResults means the request was interrupted, so the missing permissions
            // are asked for again.
            if (grantResults.length > 0) {
                // permissions and grantResults share their indexes, so entry i of one answers
                // entry i of the other.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        switch (permissions[i]) {
                            case Manifest.permission.ACCESS_FINE_LOCATION: {
                                isLoation = getLocationDetails();
                                break;
                            }
                            case Manifest.permission.READ_PHONE_STATE: {
                                imei = getImei();
                                break;
                            }

                        }
                    }
                }
                if(imei != null && !imei.isEmpty() && isLoation )
                {
                    processdata();
                }
            } else {
                checkAndRequestPermissions();
            }
        }
    }

    /**
     * Looks up the agent by partner_agent_id and routes on the reply. It is called from
     * processdata at start-up and again from onNextPressed after the KYC page, so the same status
     * handling decides what follows registration. The spinner shows and the other views hide until
     * the reply or an error arrives.
     */
    private void fetchAgentDetails(){
        progressBar.setVisibility(View.VISIBLE);
        txt_error_msg.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);



        // The agent id is appended to the path as given, without encoding.
        String fetchAgentUrl = "https://prod-mt-api.aeps-provider.example/api/v1/aeps/sdk/agent/"+partner_agent_id;

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("txn_req_id",txn_req_id);
            jsonParams.put("partner_agent_id",partner_agent_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,fetchAgentUrl, jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley delivers this callback on the main thread, so views are changed
                        // directly.
                        if(response != null) {
                            String status = null;
                            try {

                                // When status is present, it alone decides. For example,
                                // {"error":true,"status":"ok"} counts as no error, because the
                                // second test overwrites the first.
                                boolean error = false;
                                if (response.has("error")) {
                                    error = response.getBoolean("error");
                                }
                                if (response.has("status")) {
                                    status = response.getString("status");
                                    error = status.equalsIgnoreCase("fail");
                                }
                                if (error) {
                                    // Both branches need a message key. A reply without one throws
                                    // JSONException and lands in the catch, which shows the
                                    // exception text.
                                    String message = response.getString("message");
                                    // An unknown agent is not shown as an error. The redirect type
                                    // is saved as register and the registration pager is shown.
                                    if (message.equalsIgnoreCase("Agent not Found")){
                                        SharedPrefManager.getInstance(getApplicationContext()).saveRedirectType("register");
                                        progressBar.setVisibility(View.GONE);
                                        txt_error_msg.setVisibility(View.GONE);
                                        mViewPager.setVisibility(View.VISIBLE);
                                    }else{
                                        progressBar.setVisibility(View.GONE);
                                        mViewPager.setVisibility(View.GONE);
                                        txt_error_msg.setVisibility(View.VISIBLE);
                                        txt_error_msg.setText(message);
                                    }

                                } else {
                                    String message = response.getString("message");
                                    // Only a Success message is routed further; any other message
                                    // in a non-error reply takes no branch.
                                    if (message.equalsIgnoreCase("Success")){
                                        JSONObject objectData = response.getJSONObject("data");
                                        // The approval status picks one of five outcomes. The
                                        // comparisons ignore case, so approved and APPROVED behave
                                        // alike.
                                        String aepsApprovalStatus = objectData.getString("fingpay_aeps_approval_status");
                                        // getString turns a JSON null into the text "null", which
                                        // is why there is a third test. PENDING, an invalid value
                                        // or that text all lead to the record being stored locally
                                        // and the pager being shown.
                                        if (aepsApprovalStatus.equalsIgnoreCase("PENDING")
                                                || DefineMethods.isInvalidValidData(aepsApprovalStatus)
                                                || "null".equalsIgnoreCase(aepsApprovalStatus)) {
                                            // Every key read here is required. A missing one
                                            // throws JSONException, and the catch shows its text
                                            // instead of the pager.
                                            String fpAgentId = objectData.getString("agent_id");
                                            String panNumber = objectData.getString("pan_no");
                                            String panImage = objectData.getString("pan_image");
                                            String drivingLicenseNo = objectData.getString("driving_license_no");
                                            String drivingLicenseImg = objectData.getString("driving_license_image");
                                            String aadhaarCardNo = objectData.getString("aadhar_card_no");
                                            String aadhaarImage = objectData.getString("aadhar_card_img");
                                            String aadharImgBack = objectData.getString("aadhar_card_img_backside");
                                            String aepsApprovalRemark = objectData.getString("aeps_approval_remark");

                                            // replaceAll turns each pair of spaces into one in a
                                            // single pass, so three spaces become two: "A   B" is
                                            // stored as "A  B".
                                            String username = objectData.getString("name").replaceAll("  ", " ");
                                            String emailId = objectData.getString("email_id");
                                            String dob = objectData.getString("dob");
                                            String district = objectData.getString("district");
                                            String area = objectData.getString("area");
                                            String city = objectData.getString("city");
                                            String shopPinCode = objectData.getString("shop_pin_code");
                                            String shopDistrict = objectData.getString("shop_district");
                                            String shopCity = objectData.getString("shop_city");
                                            String shopArea = objectData.getString("shop_area");
                                            String shopAddress = objectData.getString("shop_address");
                                            String homeAddress = objectData.getString("address");
                                            String homePin = objectData.getString("pin_code");
                                            String alternateMobileNo = objectData.getString("alternate_mobile_no");
                                            String shopName = objectData.getString("company_name");

                                            JSONObject shopStateObj = objectData.getJSONObject("shop_state_details");
                                            String shopState = shopStateObj.getString("name");
                                            int shopStateId = shopStateObj.getInt("id");

                                            JSONObject stateObj = objectData.getJSONObject("state_details");
                                            String state = stateObj.getString("name");
                                            int stateId = stateObj.getInt("id");


                                            // Both saves must report true before the pager
                                            // appears. Otherwise only a toast shows and the
                                            // spinner stays.
                                            boolean isRegister = SharedPrefManager.getInstance(getApplicationContext()).saveUserDetails("update",
                                                    username, emailId, dob,
                                                    homeAddress, area,
                                                    city, district, stateId,
                                                    homePin, shopName,
                                                    alternateMobileNo, shopAddress, shopArea,
                                                    shopCity, shopStateId, shopDistrict, shopPinCode,
                                                    shopState, state,
                                                    mobile_no, partner_agent_id,aepsApprovalStatus);
                                            boolean isSaved = SharedPrefManager.getInstance(getApplicationContext()).saveKYCDetails(fpAgentId, "", panNumber, panImage,
                                                    aadhaarCardNo, aadhaarImage, drivingLicenseNo, drivingLicenseImg,aepsApprovalRemark,aadharImgBack);

                                            if(isRegister && isSaved){
                                                mViewPager.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                                txt_error_msg.setVisibility(View.GONE);
                                            }else{
                                                Toast.makeText(SolnoniaRegisterActivity.this,"unable to save data",Toast.LENGTH_LONG).show();
                                            }

                                        }
                                        else if (aepsApprovalStatus.equalsIgnoreCase("REJECTED")) {
                                            // The toast asks for corrections. The same fields are
                                            // then stored and the pager is shown so the data can
                                            // be sent again.
                                            Toast.makeText(SolnoniaRegisterActivity.this,"Your Application is Rejected , Kindly Update the Valid Data.",Toast.LENGTH_LONG).show();

                                            String fpAgentId = objectData.getString("agent_id");
                                            String panNumber = objectData.getString("pan_no");
                                            String panImage = objectData.getString("pan_image");
                                            String drivingLicenseNo = objectData.getString("driving_license_no");
                                            String drivingLicenseImg = objectData.getString("driving_license_image");
                                            String aadhaarCardNo = objectData.getString("aadhar_card_no");
                                            String aadhaarImage = objectData.getString("aadhar_card_img");
                                            String aadharImgBack = objectData.getString("aadhar_card_img_backside");
                                            String aepsApprovalRemark = objectData.getString("aeps_approval_remark");

                                            String username = objectData.getString("name");
                                            String emailId = objectData.getString("email_id");
                                            String dob = objectData.getString("dob");
                                            String district = objectData.getString("district");
                                            String area = objectData.getString("area");
                                            String city = objectData.getString("city");
                                            String shopPinCode = objectData.getString("shop_pin_code");
                                            String shopDistrict = objectData.getString("shop_district");
                                            String shopCity = objectData.getString("shop_city");
                                            String shopArea = objectData.getString("shop_area");
                                            String shopAddress = objectData.getString("shop_address");
                                            String homeAddress = objectData.getString("address");
                                            String homePin = objectData.getString("pin_code");
                                            String alternateMobileNo = objectData.getString("alternate_mobile_no");
                                            String shopName = objectData.getString("company_name");

                                            // split(" ") splits on single spaces; the first and the
                                            // last part are stored, so "A B C" stores "A C".
                                            String[] splitGivenName = username.split(" ");

                                            JSONObject shopStateObj = objectData.getJSONObject("shop_state_details");
                                            String shopState = shopStateObj.getString("name");
                                            int shopStateId = shopStateObj.getInt("id");

                                            JSONObject stateObj = objectData.getJSONObject("state_details");
                                            String state = stateObj.getString("name");
                                            int stateId = stateObj.getInt("id");


                                            // first and last name only; single-word names are kept whole
                                            boolean isRegister = SharedPrefManager.getInstance(getApplicationContext()).saveUserDetails("update",
                                                    splitGivenName.length > 1 ? splitGivenName[0]+" "+splitGivenName[splitGivenName.length-1] : username,
                                                    emailId, dob, homeAddress, area, city, district, stateId,
                                                    homePin, shopName, alternateMobileNo, shopAddress, shopArea,
                                                    shopCity, shopStateId, shopDistrict, shopPinCode, shopState, state,
                                                    mobile_no, partner_agent_id,aepsApprovalStatus);
                                            boolean isSaved = SharedPrefManager.getInstance(getApplicationContext()).saveKYCDetails(fpAgentId, "", panNumber, panImage,
                                                    aadhaarCardNo, aadhaarImage, drivingLicenseNo, drivingLicenseImg,aepsApprovalRemark,aadharImgBack);

                                            if(isRegister && isSaved){
                                                mViewPager.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                                txt_error_msg.setVisibility(View.GONE);
                                            }else{
                                                Toast.makeText(SolnoniaRegisterActivity.this,"unable to save data",Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        else if (aepsApprovalStatus.equalsIgnoreCase("PROCESSING")) {
                                            // Under review: the status screen replaces this
                                            // activity, which finishes without setting a result
                                            // for its caller.
                                            Intent intent = new Intent(SolnoniaRegisterActivity.this, SolnoniaStatusActivity.class);
                                            startActivity(intent);
                                            SolnoniaRegisterActivity.this.finish();
                                        }else if (aepsApprovalStatus.equalsIgnoreCase("APPROVED")) {
                                            // Approved agents skip the pager and go straight to
                                            // creating a transaction.
                                            createAepsTxnReqId();
                                        }
                                        else{
                                            // An unknown status only shows a toast; the spinner
                                            // remains.
                                            Toast.makeText(SolnoniaRegisterActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                                        }


                                    }
                                }
                            } catch (JSONException e) {
                                // A parse failure shows the exception text in place of the pager.
                                progressBar.setVisibility(View.GONE);
                                mViewPager.setVisibility(View.GONE);
                                txt_error_msg.setVisibility(View.VISIBLE);
                                txt_error_msg.setText(e.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures end here once the retries are spent, and the text from
                // Utils.checkConnectionError is shown.
                String errorMsg = Utils.checkConnectionError(error);
                progressBar.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
                txt_error_msg.setVisibility(View.VISIBLE);
                txt_error_msg.setText(errorMsg);
            }
        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> header = new HashMap<String, String>();
                        header.put("Content-Type", "application/json");
                        header.put("developer_key", developer_key);
                        header.put("developer_pass", developer_pass);
                        return header;
                    }
                };

        // 40 s first timeout and up to two retries. With the default backoff multiplier of 1 each
        // retry doubles the timeout, so the attempts wait 40, 80 and 160 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000,
                2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on MinksSingletone's request queue. The call returns at once, and the reply comes
        // through the listeners above.
        MinksSingletone.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }


    @Override
    public void onNextPressed(Fragment fragment) {
        if (fragment instanceof PersonalDetailsFragment) {
            mViewPager.setCurrentItem(1,true);
        } else if (fragment instanceof KYCFragment) {

            if(latitude != 0.0 && longitude!=0.0 && imei != null && !imei.isEmpty()){
                // The toast is shown before the lookup runs, so it does not depend on the server
                // reply.
                Toast.makeText(getApplicationContext(),"Register Successfully",Toast.LENGTH_SHORT).show();
                fetchAgentDetails();
            }else{
                Toast.makeText(getApplicationContext(),"Invalid Imei or Location",Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }

    @Override
    public void onBackPressed(Fragment fragment) {
        if (fragment instanceof KYCFragment) {
            mViewPager.setCurrentItem(0,true);
        }
    }

    /**
     * Creates a server-side transaction request for an approved agent and hands the returned
     * credentials and ids to HomeScreen. The reply's aeps_txn_id is kept in the field because
     * callBackUrlFailed sends it later.
     */
    private void createAepsTxnReqId() {
        progressBar.setVisibility(View.VISIBLE);
        txt_error_msg.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("txn_req_id",txn_req_id);
            jsonParams.put("partner_agent_id",partner_agent_id);
            jsonParams.put("udd",udd);
            jsonParams.put("amount",amount);
            jsonParams.put("txn_type",txttype);
            jsonParams.put("handler_id","5");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,"https://prod-mt-api.aeps-provider.example/api/v1/aeps/sdk/create_txn_req_id", jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response != null) {
                            String status = null;
                            try {

                                boolean error = false;
                                if (response.has("error")) {
                                    error = response.getBoolean("error");
                                }
                                if (response.has("status")) {
                                    status = response.getString("status");
                                    error = status.equalsIgnoreCase("fail");
                                }
                                if (error) {
                                    // On failure the spinner hides and the message shows, while
                                    // the pager stays hidden.
                                    progressBar.setVisibility(View.GONE);
                                    txt_error_msg.setVisibility(View.VISIBLE);
                                    String message = response.getString("message");
                                    txt_error_msg.setText(message);
                                } else {

                                    JSONObject data = response.getJSONObject("data");
                                    // Saved before HomeScreen starts, so fail_txn can send it when
                                    // the result comes back.
                                    aeps_txn_id = data.getString("aeps_txn_id");
                                    JSONObject authObject = data.getJSONObject("auth");
                                    Utils.hideKeyboard(getApplicationContext());
                                    Intent i = new Intent(SolnoniaRegisterActivity.this, HomeScreen.class);
                                    // The merchant credentials come from the reply's auth object,
                                    // not from the intent. A missing key throws before HomeScreen
                                    // starts, and the catch shows the error.
                                    i.putExtra("MERCHANT_USERID", authObject.getString("merchant_username"));
                                    i.putExtra("MERCHANT_PASSWORD", authObject.getString("merchant_pin"));
                                    i.putExtra("AMOUNT", amount);
                                    i.putExtra("REMARKS", "");
                                    i.putExtra("AADHAAR_NUMBER", "");
                                    i.putExtra("MOBILE_NUMBER", "");
                                    i.putExtra("AMOUNT_EDITABLE",amount_editable);
                                    i.putExtra("TXN_ID",aeps_txn_id);
                                    i.putExtra("SUPER_MERCHANTID", authObject.getString("super_merchant_id"));
                                    // The location and device id gathered at start-up are sent
                                    // along with the transaction.
                                    i.putExtra("IMEI", imei);
                                    i.putExtra("LATITUDE", latitude);
                                    i.putExtra("LONGITUDE", longitude);
                                    i.putExtra("TYPE",type);
                                    // The outcome comes back through onActivityResult under CODE.
                                    startActivityForResult(i, CODE);

                                }
                            } catch (JSONException e) {
                                progressBar.setVisibility(View.GONE);
                                txt_error_msg.setVisibility(View.VISIBLE);
                                txt_error_msg.setText(e.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = Utils.checkConnectionError(error);
                progressBar.setVisibility(View.GONE);
                txt_error_msg.setVisibility(View.VISIBLE);
                txt_error_msg.setText(errorMsg);
            }
        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> header = new HashMap<String, String>();
                        header.put("Content-Type", "application/json");
                        header.put("developer_key", developer_key);
                        header.put("developer_pass", developer_pass);
                        return header;
                    }
                };

        // No retries: the create request is sent once, with a 40 s timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MinksSingletone.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == CODE) {
            String message = data.getStringExtra("MESSAGE");
            String bankRrn = data.getStringExtra("RRN");
            // When HomeScreen leaves this extra out it defaults to 1, which matches neither case
            // below, so nothing is reported.
            int transType = data.getIntExtra("TRANS_TYPE", 1);
            double balAmount = data.getDoubleExtra("BALANCE_AMOUNT", 0.0f);
            boolean transStatus = data.getBooleanExtra("TRANS_STATUS", false);
            double transAmount = data.getDoubleExtra("TRANS_AMOUNT", 0.0f);
            // 2 = cash withdrawal, 4 = balance enquiry
            switch (transType) {
                case 2:
                    if (Utils.isValidString(message)) {
                        if (transStatus) {
                            callBackUrl(message,bankRrn,"Cash Withdrawal",balAmount,transStatus,transAmount);
                        }else{
                            callBackUrlFailed(message,bankRrn,"Cash Withdrawal",balAmount,transStatus,transAmount);
                        }
                    }
                    break;
                case 4:
                    if (Utils.isValidString(message)) {
                        // A balance enquiry takes this path whatever transStatus says, and
                        // callBackUrlFailed then sends an amount of "0".
                        callBackUrlFailed(message,bankRrn,"Balance Enquiry",balAmount,transStatus,transAmount);
                    }
                    break;
            }

        }else if (requestCode == CODE && resultCode == RESULT_CANCELED){
            finish();
        }
    }

    /**
     * Confirms a successful withdrawal by querying transactionStatus for txn_req_id, then closes
     * with RESULT_OK. The caller sees the server outcome in callback_status and callback_message,
     * and the transaction details unchanged in the other extras. A reply that fails to parse sets
     * no result and leaves the activity open with the spinner showing.
     */
    private void callBackUrl(final String response_msg, final String bankRrn, final String type, final double balAmount,
                             final boolean status, final double transAmount){
        progressBar.setVisibility(View.VISIBLE);
        txt_error_msg.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);

        // txn_req_id goes into the query string as given, and the JSON body repeats it together
        // with the agent id.
        String callbackUrl = "https://prod-mt-api.aeps-provider.example/api/v1/aeps/transactionStatus?txn_req_id=" + txn_req_id;

        JSONObject params = new JSONObject();
        try {
            params.put("txn_req_id",txn_req_id);
            params.put("partner_agent_id",partner_agent_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest callbackRequest = new JsonObjectRequest(Request.Method.GET, callbackUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null) {
                    String callbackStatus = "";
                    try {

                        boolean error = false;
                        if (response.has("error")) {
                            error = response.getBoolean("error");
                        }
                        if (response.has("status")) {
                            callbackStatus = response.getString("status");
                            // Same rule as the agent lookup: a present status overrides the error
                            // flag.
                            error = callbackStatus.equalsIgnoreCase("fail");
                        }
                        if (error) {
                            String message = response.getString("message");
                            progressBar.setVisibility(View.GONE);
                            Intent intent = new Intent();
                            intent.putExtra("callback_status","fail");
                            // The callback_ extras describe the server check. message and status
                            // are HomeScreen's own outcome, passed back untouched.
                            intent.putExtra("callback_message",message);
                            intent.putExtra("message",response_msg);
                            intent.putExtra("status",status);
                            intent.putExtra("transType", type);
                            intent.putExtra("bankRrn", bankRrn);
                            intent.putExtra("balAmount", balAmount);
                            intent.putExtra("transAmount", transAmount);
                            setResult(Activity.RESULT_OK, intent);
                            finish();

                        }else{
                            progressBar.setVisibility(View.GONE);
                            Intent intent = new Intent();
                            // On success callback_status carries the reply's status text, or the
                            // initial value of callbackStatus when the reply has no status key.
                            intent.putExtra("callback_status",callbackStatus);
                            intent.putExtra("callback_message","success");
                            intent.putExtra("message",response_msg);
                            intent.putExtra("status",status);
                            intent.putExtra("transType", type);
                            intent.putExtra("bankRrn", bankRrn);
                            intent.putExtra("balAmount", balAmount);
                            intent.putExtra("transAmount", transAmount);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                String errorMsg = Utils.checkConnectionError(error);
                Intent intent = new Intent();
                intent.putExtra("callback_status","fail");
                intent.putExtra("callback_message",errorMsg);
                intent.putExtra("message",response_msg);
                intent.putExtra("status",status);
                intent.putExtra("transType", type);
                intent.putExtra("bankRrn", bankRrn);
                intent.putExtra("balAmount", balAmount);
                intent.putExtra("transAmount", transAmount);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("developer_key", developer_key);
                header.put("developer_pass", developer_pass);
                return header;
            }
        };

        // Same 40 s timeout and two retries as the agent lookup.
        callbackRequest.setRetryPolicy(new DefaultRetryPolicy( 40000,
                2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MinksSingletone.getInstance(this).addToRequestQueue(callbackRequest);

    }


    /**
     * Reports a failed withdrawal, or any balance enquiry, to fail_txn against aeps_txn_id. It
     * then returns the same result extras as callBackUrl, always with RESULT_OK.
     */
    private void callBackUrlFailed(final String response_msg, final String bankRrn, final String type,
                                   final double balAmount,final boolean status, final double transAmount){
        progressBar.setVisibility(View.VISIBLE);
        txt_error_msg.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);

        String callbackUrl = "https://prod-mt-api.aeps-provider.example/api/v1/aeps/sdk/fail_txn";

        JSONObject params = new JSONObject();
        try {
            params.put("txn_req_id",txn_req_id);
            params.put("aeps_txn_id",aeps_txn_id);
            // type is the label passed by onActivityResult, so only Balance Enquiry matches here.
            // Enquiries send the amount as the string "0" with a fixed remark; withdrawals send
            // the amount as a number with HomeScreen's message as the remark.
            if("Balance Enquiry".equalsIgnoreCase(type)){
                params.put("amount","0");
                params.put("remark","Balance Enquiry");
            }else {
                params.put("amount",transAmount);
                params.put("remark",response_msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest callbackRequest = new JsonObjectRequest(Request.Method.POST, callbackUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Unlike callBackUrl, the spinner hides before the reply is examined. A parse
                // failure therefore leaves the activity open with no spinner and no result.
                progressBar.setVisibility(View.GONE);
                if(response != null) {
                    String callbackStatus = "";
                    try {

                        boolean error = false;
                        if (response.has("error")) {
                            error = response.getBoolean("error");
                        }
                        if (response.has("status")) {
                            callbackStatus = response.getString("status");
                            error = callbackStatus.equalsIgnoreCase("fail");
                        }
                        if (error) {
                            String message = response.getString("message");
                            Intent intent = new Intent();
                            intent.putExtra("callback_status","fail");
                            intent.putExtra("callback_message",message);
                            intent.putExtra("message",response_msg);
                            intent.putExtra("status",status);
                            intent.putExtra("transType", type);
                            intent.putExtra("bankRrn", bankRrn);
                            intent.putExtra("balAmount", balAmount);
                            intent.putExtra("transAmount", transAmount);
                            setResult(Activity.RESULT_OK, intent);
                            finish();

                        }else{
                            Intent intent = new Intent();
                            intent.putExtra("callback_status",callbackStatus);
                            intent.putExtra("callback_message","success");
                            intent.putExtra("message",response_msg);
                            intent.putExtra("status",status);
                            intent.putExtra("transType", type);
                            intent.putExtra("bankRrn", bankRrn);
                            intent.putExtra("balAmount", balAmount);
                            intent.putExtra("transAmount", transAmount);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                String errorMsg = Utils.checkConnectionError(error);
                Intent intent = new Intent();
                intent.putExtra("callback_status","fail");
                intent.putExtra("callback_message",errorMsg);
                intent.putExtra("message",response_msg);
                intent.putExtra("status",status);
                intent.putExtra("transType", type);
                intent.putExtra("bankRrn", bankRrn);
                intent.putExtra("balAmount", balAmount);
                intent.putExtra("transAmount", transAmount);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("developer_key", developer_key);
                header.put("developer_pass", developer_pass);
                return header;
            }
        };

        callbackRequest.setRetryPolicy(new DefaultRetryPolicy( 40000,
                2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MinksSingletone.getInstance(this).addToRequestQueue(callbackRequest);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * System back key, separate from onBackPressed(Fragment) above. It leaves without setting a
     * result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Supplies the two registration pages. FragmentPagerAdapter keeps created fragments in the
     * fragment manager, so getItem runs only when a page's fragment does not exist yet.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return PersonalDetailsFragment.newInstance(developer_key,developer_pass,
                            mobile_no,partner_agent_id);
                case 1:
                    return KYCFragment.newInstance(developer_key,developer_pass,mobile_no);
                default:
                    // getCount returns 2, so the pager never asks for any other position.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {

                case 0:
                    return "Personal and Business Details";
                case 1:
                    return "Finish";
            }
            return null;
        }
    }
}
