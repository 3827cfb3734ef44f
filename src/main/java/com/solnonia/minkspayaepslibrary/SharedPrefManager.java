/*
 * One SharedPreferences file holds the record as flat string values, and USER_KEYS and KYC_KEYS
 * fix which keys each save writes and which toJson sends. saveUserDetails and saveKYCDetails pair
 * each argument with its key by position and commit at once, while the stored redirect type
 * decides through isUpdate whether getForUpdate returns stored values or "". A single instance on
 * the application context serves every caller.
 */
package com.solnonia.minkspayaepslibrary;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the agent's registration record between the lookup, the wizard's pages and the registration
 * call. Each field is stored under the provider's own key, so the record goes back to the provider as
 * it is stored.
 */
public class SharedPrefManager {

    private static final String PREF_NAME = "minkspay_aeps_agent";

    /**
     * Each key string is also the field name toJson sends, so renaming one changes the request
     * body.
     */
    public static final String REDIRECT_TYPE = "redirect_type";
    public static final String NAME = "name";
    public static final String EMAIL = "email_id";
    public static final String DOB = "dob";
    public static final String ADDRESS = "address";
    public static final String AREA = "area";
    public static final String CITY = "city";
    public static final String DISTRICT = "district";
    public static final String STATE_ID = "state_id";
    public static final String PIN_CODE = "pin_code";
    public static final String SHOP_NAME = "company_name";
    public static final String ALTERNATE_MOBILE = "alternate_mobile_no";
    public static final String SHOP_ADDRESS = "shop_address";
    public static final String SHOP_AREA = "shop_area";
    public static final String SHOP_CITY = "shop_city";
    public static final String SHOP_STATE_ID = "shop_state_id";
    public static final String SHOP_DISTRICT = "shop_district";
    public static final String SHOP_PIN_CODE = "shop_pin_code";
    public static final String SHOP_STATE = "shop_state";
    public static final String STATE = "state";
    public static final String MOBILE = "mobile";
    public static final String PARTNER_AGENT_ID = "partner_agent_id";
    public static final String APPROVAL_STATUS = "fingpay_aeps_approval_status";

    public static final String AGENT_ID = "agent_id";
    public static final String PHOTO = "photo";
    public static final String PAN_NO = "pan_no";
    public static final String PAN_IMAGE = "pan_image";
    public static final String AADHAAR_NO = "aadhar_card_no";
    public static final String AADHAAR_IMAGE = "aadhar_card_img";
    public static final String DRIVING_LICENSE_NO = "driving_license_no";
    public static final String DRIVING_LICENSE_IMAGE = "driving_license_image";
    public static final String APPROVAL_REMARK = "aeps_approval_remark";
    public static final String AADHAAR_IMAGE_BACK = "aadhar_card_img_backside";

    /** The keys of saveUserDetails' arguments, in their order. */
    private static final String[] USER_KEYS = {REDIRECT_TYPE, NAME, EMAIL, DOB, ADDRESS, AREA, CITY, DISTRICT,
            STATE_ID, PIN_CODE, SHOP_NAME, ALTERNATE_MOBILE, SHOP_ADDRESS, SHOP_AREA, SHOP_CITY, SHOP_STATE_ID,
            SHOP_DISTRICT, SHOP_PIN_CODE, SHOP_STATE, STATE, MOBILE, PARTNER_AGENT_ID, APPROVAL_STATUS};
    /** The keys of saveKYCDetails' arguments, in their order. */
    private static final String[] KYC_KEYS = {AGENT_ID, PHOTO, PAN_NO, PAN_IMAGE, AADHAAR_NO, AADHAAR_IMAGE,
            DRIVING_LICENSE_NO, DRIVING_LICENSE_IMAGE, APPROVAL_REMARK, AADHAAR_IMAGE_BACK};

    private static SharedPrefManager instance;
    private final SharedPreferences preferences;

    private SharedPrefManager(Context context) {
        // The application context keeps the singleton from holding the first caller's activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefManager getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefManager(context);
        }
        return instance;
    }

    /** "register" for a new agent, "update" for one whose record the provider holds. */
    public void saveRedirectType(String redirectType) {
        // apply writes to disk in the background but is seen at once by get in this process, so
        // isUpdate reflects it immediately.
        preferences.edit().putString(REDIRECT_TYPE, redirectType).apply();
    }

    public boolean saveUserDetails(String redirectType, String name, String email, String dob, String address,
                                   String area, String city, String district, int stateId, String pinCode,
                                   String shopName, String alternateMobile, String shopAddress, String shopArea,
                                   String shopCity, int shopStateId, String shopDistrict, String shopPinCode,
                                   String shopState, String state, String mobile, String partnerAgentId,
                                   String approvalStatus) {
        // The state ids go in as text, 12 becoming "12"; showStates parses them back to a spinner
        // position.
        return save(USER_KEYS, redirectType, name, email, dob, address, area, city, district, String.valueOf(stateId),
                pinCode, shopName, alternateMobile, shopAddress, shopArea, shopCity, String.valueOf(shopStateId),
                shopDistrict, shopPinCode, shopState, state, mobile, partnerAgentId, approvalStatus);
    }

    public boolean saveKYCDetails(String agentId, String photo, String panNo, String panImage, String aadhaarNo,
                                  String aadhaarImage, String drivingLicenseNo, String drivingLicenseImage,
                                  String approvalRemark, String aadhaarImageBack) {
        return save(KYC_KEYS, agentId, photo, panNo, panImage, aadhaarNo, aadhaarImage, drivingLicenseNo,
                drivingLicenseImage, approvalRemark, aadhaarImageBack);
    }

    /**
     * Values pair with keys by index and the loop runs over keys, so each caller must pass one
     * value per key in the same order; fewer values throw ArrayIndexOutOfBoundsException. A null
     * value removes its key, which then reads back as "".
     */
    private boolean save(String[] keys, String... values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < keys.length; i++) {
            editor.putString(keys[i], values[i]);
        }
        // commit writes synchronously and reports whether the write reached storage, which
        // PersonalDetailsFragment checks before moving on.
        return editor.commit();
    }

    /** The stored value, or "" when there is none. */
    public String get(String key) {
        // Never returns null, since the default is "" and a null put removes the key.
        return preferences.getString(key, "");
    }

    /** True when the stored record is one the provider holds, to be sent back as an update. */
    public boolean isUpdate() {
        // The match ignores case; "", "register" or any other value counts as a new registration.
        return "update".equalsIgnoreCase(get(REDIRECT_TYPE));
    }

    /** The stored value for an update; a new registration starts with none. */
    public String getForUpdate(String key) {
        // With redirect type "update" a stored PAN comes back as it is; with "register" every key
        // gives "".
        return isUpdate() ? get(key) : "";
    }

    /** The whole stored record, as the provider's registration call takes it. */
    public JSONObject toJson() throws JSONException {
        // All 33 keys go out, user keys first, and a key never saved is sent as "" rather than
        // left out.
        JSONObject record = new JSONObject();
        for (String key : USER_KEYS) {
            record.put(key, get(key));
        }
        for (String key : KYC_KEYS) {
            record.put(key, get(key));
        }
        return record;
    }
}
