/*
 * Holds the app's shared constants and a few static helpers that any screen can call. Most fields
 * are request URL templates whose angle-bracket tokens, such as <mob>, <pass> and <imei>, must be
 * replaced by the caller; nothing here fills them in. The rest are preference key names, flags and
 * static fields for one progress dialog. showProgressDialog stores the dialog in a static field
 * and hideProgressDialog dismisses and clears it, so the two must be called in pairs. The
 * remaining helpers give the current time, a network check, a device identifier and a comma-joined
 * string.
 */
package com.mobile.orangepayment.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.orangepayment.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Every member is static, so one value of each field is shared by the whole process, and a change
 * made on one screen is seen by all others.
 */
public class Apputils {

    /**
     * Set only by showProgressDialog and cleared only by hideProgressDialog; null means no dialog
     * is being tracked.
     */
    public static Dialog dialog;
    public static ProgressBar progressBar;
    public static TextView textViewProgress;
    public static TextView textViewTitle;

    /**
     * A mutable Boolean that starts false; nothing in this class sets it, so its value depends on
     * what other code writes.
     */
    public static Boolean LOGINSTATUS = false;
    public static final String CLIENT_NAME = "RECHARGEPORTAL";

    public static final String SERVER_URL = "http://fcmlight.vendor-push.example";
    public static final String IMAGE_URL = "http://admin.recharge-portal.example";
    public static final String IMAGE_PATH = "http://admin.recharge-portal.example/Admin";

    public static final String NEWS_MSG = "Welcome To  RechargePortal          Welcome To RechargePortal         Welcome To RechargePortal";


    /**
     * These are key names for stored values, not the values themselves; renaming one means values
     * saved under the old key are no longer found.
     */
    public static final String OTP_PREFERENCE = "otppref";
    public static final String USRNAME_PREFERENCE = "usrnmpref";
    public static final String PASSWORD_PREFERENCE = "passwordpref";
    public static final String USRTYPE_PREFERENCE = "usrtyppref";

    public static final String IMEI_PREFERENCE = "imeipref";
    public static final String USER_NAME_PREFERENCE = "usernamepref";
    /**
     * Unlike the constants above, these are plain static fields, so any code can reassign them at
     * runtime.
     */
    public static String DeveloperKey = "YOUR_DEVELOPER_KEY";
    public static String DeveloperPass = "YOUR_DEVELOPER_PASS";

    public static final String SYSTEM_PARAMETER_Slab_Wise_Active = "Slab_Wise_Active";

    /**
     * Fields declared without final, like this one, can be overwritten at runtime, while the final
     * URLs further down cannot. Both date tokens, <stdt> and <eddt>, must be replaced before use.
     */
    public static String PAYOUT_Transaction_History_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/View_PayOut_Transactions?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&getFromdate=<stdt>&getTodate=<eddt>";


    public static String Service_NUMBER = "";
    public static String USER_NUMBER = "user_number";
    /**
     * This template writes the parameter as lowercase source while most others use Source, so copy
     * the exact casing when adding a similar URL.
     */
    public static String Login_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Authenticate?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&source=GPRSAPP";
    public static String Balance_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/BalUpdate?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP";
    /**
     * Has no query string or tokens, so it can be requested as it stands.
     */
    public static String Helpline_Url = "http://admin.recharge-portal.example/Admin/Services/Recharge.asmx/HelpLine_Number";
    public static String News_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/getNews?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP";
    public static String OpCommission_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Commission_Details?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&User=<usr>";
    public static String LastTrans_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Last5?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&recordcnt=25";
    /**
     * Shares its endpoint with SearchMobile_Url; here searchMobileNo is left empty and the dates
     * are filled, and the next template does the reverse.
     */
    public static String LastTransDate_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/getRechargesBySearch?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&searchMobileNo=&getFromdate=<stdt>&getTodate=<eddt>";
    public static String SearchMobile_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/getRechargesBySearch?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&searchMobileNo=<smob>&getFromdate=&getTodate=";
    public static String OTP_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/VerifyOTP?MobileNo=<mob>&Password=<pass>&OTP=<otp>&AuthKey=<imei>&Source=GPRSAPP";
    public static String OTP_MObile_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Verify_Mobile_OTP?MobileNo=<mob>&Password=<pass>&OTP=<otp>&AuthKey=<imei>&Source=GPRSAPP";
    public static String OTP_MObileREG_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Verify_Reg_OTP?MobileNo=<mob>&Password=<pass>&OTP=<otp>&AuthKey=<imei>&Source=GPRSAPP";
    /**
     * Unlike most templates, source and authkey are tokens here rather than fixed values, so the
     * caller must supply them as well.
     */
    public static String REGISTRATION_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Registration?username=<usrnm>&MobileNo=<mob>&Password=<pass>&city=<cty>&email=<eml>&address=<adr>&companyname=<comnm>&aadharno=<adhr>&panno=<pan>&gstno=<gst>&state=<stt>&source=<source>&user_subtype=<user_subtype>&authkey=<authkey>";
    public static String STATEMENT_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Daily_Statement?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&getFromdate=<stdt>&getTodate=<eddt>";
    public static String STATEMENT_Url2 = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/View_Statement?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&Child_UserName=<usrnm>&TypeName=<usrtyp>&getFromdate=<stdt>&getTodate=<eddt>";
    public static String LOADBALANCELIST_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/View_Balance_Load_Request?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&TypeName=<usrtyp>&getFromdate=<stdt>&getTodate=<eddt>";
    /**
     * TransId is fixed to NA, while the other seven tokens, from <mob> to <imei>, are left for the
     * caller.
     */
    public static String RECHARGE_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/MakeRecharge?MobileNo=<mob>&Password=<pass>&RechargeType=<rtyp>&ServiceName=<opt>&Amount=<amt>&RechargeNumber=<rmob>&TransId=NA&Circle=<cir>&AuthKey=<imei>&Source=GPRSAPP";
    /**
     * Ends with a bare question mark and no parameters, so anything appended becomes the query
     * string.
     */
    public static String GATEWAYLIST_Url = "http://admin.recharge-portal.example/Admin/Services/Recharge.asmx/GetPayment_Gateway_List?";
    /**
     * This base ends with a slash, so a file name can be appended directly; IMAGEDOWNLOAD_Url1
     * below has none and needs its own separator.
     */
    public static String IMAGEDOWNLOAD_Url = "http://admin.recharge-portal.example/Admin/Files/";
    public static String IMAGEDOWNLOAD_Url1 = "http://admin.recharge-portal.example/Admin";
    /**
     * PaymentMode, PaymentType, TransId and Amount are tokens, while Mode is fixed to LOAD.
     */
    public static String LOADBALANCE_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Load_Balance?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&PaymentMode=<pmd>&PaymentType=<ptyp>&TransId=<txid>&Amount=<amt>&Mode=LOAD";
    public static String OPERATORCOMMISSION_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Service_Wise_Earnings?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&getFromdate=<stdt>&getTodate=<eddt>";

    public static String MYCOMMISSION_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/MyCommission_Details?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&User=<User>";
    public static String TopupBalance_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/View_CrDrDetail?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&TypeName=<usr>&getFromdate=<stdt>&getTodate=<eddt>";
    public static String Daily_Statement_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Daily_Statement?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&getFromdate=<stdt>&getTodate=<eddt>";
    public static String Check_Status_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Verify_Balance_LoadId?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&Transaction_Id=<Transaction_Id>";

    /**
     * Both peer-transfer templates take the same tokens and fix Mode to lowercase load.
     */
    public static String Send_Money_url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Peer_To_Peer?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&TransId=<TransId>&Amount=<Amount>&TransferTo=<TransferTo>&Mode=load";
    public static String Send_Money_url2 = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Peer_To_Peer_Statement?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&TransId=<TransId>&Amount=<Amount>&TransferTo=<TransferTo>&Mode=load";
    public static final String PAYOUT_URL = "https://admin.recharge-portal.example/Admin/Services/SolnoNia_AEPS.asmx/Minks_Payout?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&source=GPRSAPP&Amount=<Amount>";


    public static String Generate_qr = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Generate_UPI_QrCode?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&Amount=<Amount>";

    public static String GetUrl_url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/GetList_Of_YesBankUPI_ID?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP";
    public static String AddUPIUrl_url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/YesBank_Add_UPI_Id?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&Bank_Upi_Id=<Bank_Upi_Id>";
    public static String DeleteUPIUrl_url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/YesBank_Delete_UPI_Id?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&Bank_Upi_Id=<Bank_Upi_Id>&DataId=<DataId>";
    public static String Forgot_url = "http://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Forgot_Password?MobileNo=<mob>&Source=GPRSAPP";
    public static String GetParameterData_url = "http://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Get_Parameter_Data?Parameter_Name=<Parameter_Name>";
    public static String GetSlabCommision_url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/GetSlabWise_List?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP";

    public static String FcmUpdateUrl = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Update_FcmKey?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&Fcm_Key=<Fcm_Key>";
    public static String ServiceListUrl = "http://admin.recharge-portal.example/Admin/Services/Recharge.asmx/GetService_List?Service_Type=<Service_Type>&SubType=<SubType>";

    public static String Generate_refferal_code = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Generate_Referral_Code?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP";
    /**
     * Same parameters as REGISTRATION_Url plus a <referral_code> token, which sits just before
     * authkey.
     */
    public static String REGISTRATIONBy_Referral = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/RegistrationBy_Referral?username=<usrnm>&MobileNo=<mob>&Password=<pass>&city=<cty>&email=<eml>&address=<adr>&companyname=<comnm>&aadharno=<adhr>&panno=<pan>&gstno=<gst>&state=<stt>&source=<source>&user_subtype=<user_subtype>&referral_code=<referral_code>&authkey=<authkey>";


    public static final String MINKSGETTXNID_URL = "https://admin.recharge-portal.example/Admin/Services/SolnoNia_AEPS.asmx/Generate_AEPS_TransactionId?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&source=GPRSAPP&Mode=<Mode>";
    /**
     * Uses its own tokens, <pin> and <txnid>, instead of <pass> and <imei>, and points at a
     * different host from the admin endpoints.
     */
    public static final String MINKSTXNSTATUS_URL = "https://aeps-partner.example/Recharge/MNKAEPSTransaction.asmx/CheckAEPSTransactionStatus?MobileNo=<mob>&PinNo=<pin>&TransactionId=<txnid>";
    public static final String MINKSTXNLISTDATE_URL = "https://admin.recharge-portal.example/Admin/Services/SolnoNia_AEPS.asmx/Generate_AEPS_TransactionId?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&source=GPRSAPP&Mode=<Mode>";
    /**
     * %7C is the percent-encoded vertical bar, so the single Url parameter carries several
     * key=value pairs separated by pipes.
     */
    public static final String DTH_INFO_URL = "http://submplan.recharge-portal.example/MPLAN/Services/API.asmx/DTH_CUSTOMER_INFO?Url=apikey=YOUR_MPLAN_API_KEY%7Coffer=roffer%7Ctel=<mobi>%7Coperator=<optr>";
    public static final String ROFFER_URL = "http://submplan.recharge-portal.example/MPLAN/Services/API.asmx/ROFFER?Url=apikey=YOUR_MPLAN_API_KEY%7Coffer=roffer%7Ctel=<mobi>%7Coperator=<optr>";
    public static final String SIMPLE_PLAN_URL = "http://submplan.recharge-portal.example/MPLAN/Services/API.asmx/SIMPLE?Url=apikey=YOUR_MPLAN_API_KEY%7Ccricle=<cirl>%7Coperator=<optr>";
    public static final String ELECTRICITY_INFO_URL = "http://submplan.recharge-portal.example/MPLAN/Services/API.asmx/ELECTRICITY_INFO?Url=apikey=YOUR_MPLAN_API_KEY%7Coffer=roffer%7Ctel=<mobi>%7Coperator=<optr>";
    public static final String DTH_PLANSIMPLE_URL = "http://submplan.recharge-portal.example/MPLAN/Services/API.asmx/DTH?Url=apikey=YOUR_MPLAN_API_KEY%7Coperator=<optr>";
    public static final String DTH_PLANCHANNEL_URL = "http://submplan.recharge-portal.example/MPLAN/Services/API.asmx/DTHPLANS?Url=apikey=YOUR_MPLAN_API_KEY%7Coperator=<optr>";
    public static final String OPERATOR_URL = "http://submplan.recharge-portal.example/MPLAN/Services/API.asmx/OPERATOR_INFO?Url=apikey=YOUR_MPLAN_API_KEY%7Ctel=<mobi>";
    /**
     * These two use the tokens <mobno>, <opr> and <cir> rather than <mobi> and <optr>, so code
     * that fills one set of tokens leaves the other untouched.
     */
    public static final String Operator_Api = "https://www.freecharge.in/rest/operators/mapping/v3/<mobno>";
    public static final String Plan_Api = "https://www.freecharge.in/rds/plans/<opr>/<cir>/Mobile/<mobno>";


    public static String StateList_Url = "http://admin.recharge-portal.example/Admin/Services/Recharge.asmx/State_List";
    /**
     * Passes authkey and source as tokens and, unlike User_Info_Url, has no fixed Source value.
     */
    public static String UPDATEPROFILE_Url = "https://recharge-portal.example/Admin/Services/Recharge.asmx/Update_User_Profile?MobileNo=<mob>&Password=<pass>&AuthKey=<authkey>&source=<source>&city=<cty>&email=<eml>&address=<adr>&companyname=<comnm>&aadharno=<adhr>&panno=<pan>&gstno=<gst>&state=<stt>";
    public static String USer_Info_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/User_Profile?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP";

    public static String RefferalTrans_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Get_Referral_List?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP";
    public static String Complain_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/Register_Complain?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&RechargeId=<RechargeId>&Remark=<Remark>";
    public static String MyComplainList_Url = "https://admin.recharge-portal.example/Admin/Services/Recharge.asmx/View_Complain?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&getFromdate=<stdt>&getTodate=<eddt>";


    public static String Shopping_Item_List_Url = "https://admin.recharge-portal.example/Admin/Services/shopping.asmx/Shopping_Item_List?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP";
    public static String Order_List_Url = "https://admin.recharge-portal.example/Admin/Services/shopping.asmx/Order_List?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&Source=GPRSAPP&getFromdate=<stdt>&getTodate=<eddt>";
    public static String DoShopping_Url = "https://admin.recharge-portal.example/Admin/Services/shopping.asmx/DoShopping?MobileNo=<mob>&Password=<pass>&ItemId=<ItemId>&Qty=<Qty>&Remark=<Remark>&Customer_MobileNo=<Customer_MobileNo>&AuthKey=<imei>&Source=GPRSAPP";
    /**
     * Takes a <Security_Key> token; the query has no <mob> or <pass> fields.
     */
    public static String BillFetchUrl = "http://admin.recharge-portal.example/Admin/Services/EzyPay_BillService.asmx/BillFetch?Service=<Service>&CustomerName=<CustomerName>&BillNo=<BillNo>&Extra_Parameter=<Extra_Parameter>&Security_Key=<Security_Key>";

    public static final String LINK = "link";
    public static String Security_Key = "YOUR_SECURITY_KEY";


    /**
     * Builds a new dialog from R.layout.view_dialog on every call and overwrites the static
     * references, so only the latest dialog can later be closed by hideProgressDialog. The layout
     * must contain textViewProgress and progressBar, or setText throws a NullPointerException.
     * Call it from the UI thread while the activity is still alive.
     */
    public static void showProgressDialog(String msg, Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.view_dialog);
        // Only touches outside the dialog are ignored; setCancelable is never called, so the back
        // key can still cancel it.
        dialog.setCanceledOnTouchOutside(false);
        textViewProgress = (TextView) dialog.findViewById(R.id.textViewProgress);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        textViewProgress.setText(msg);
        // A transparent window background leaves only the layout's own views visible.
        dialog.getWindow().setBackgroundDrawable(activity.getResources().getDrawable(android.R.color.transparent));
        dialog.show();
    }

    /**
     * Calling this with no dialog shown does nothing, because of the null check. Clearing the
     * field afterwards makes a second call harmless.
     */
    public static void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Uses the default time zone and locale. The pattern gives a zero-padded 24-hour timestamp of
     * 19 characters, with a space between date and time.
     */
    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        // A new formatter on each call; SimpleDateFormat is not thread-safe, so a shared instance
        // could garble output when called from several threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = sdf.format(calendar.getTime());
        return formattedDate;
    }

    /**
     * Reports only whether an active network is connected, not whether the server can be reached.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the null check turns
        // into false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
            return true;
        else return false;
    }

    /**
     * A fixed string, so it changes only when this line is edited, not when the build version
     * changes.
     */
    public static String getAppVersion1() {
        return "1.6";
    }

    /**
     * The annotation only silences the lint permission check; a missing permission is handled at
     * runtime by the catch below.
     */
    @SuppressLint("MissingPermission")
    public static String getiIMEI(Context context) {
        String deviceId = "";
        try {
            // String.valueOf on a null device id returns the four-letter text null rather than
            // null itself. Only SecurityException is caught; any other exception reaches the
            // caller.
            deviceId = String.valueOf(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (SecurityException e) {
            // Android 10 and newer withhold the device id from ordinary apps; ANDROID_ID stands in.
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }


    // Joins the non-empty entries with commas.
    public static String arrayToString(String[] values) {
        // A null array throws a NullPointerException at values.length; an empty array, or one
        // holding only null and empty entries, returns an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // An empty builder means no entry has been added yet, so the first kept value gets no
            // leading comma. For {"", "a", null, "b"}: the empty string and the null are skipped,
            // "a" is appended bare, and "b" gets a comma, giving "a,b".
            if (builder.length() == 0) {
                if (values[i] != null && !values[i].equals("")) {
                    builder.append(values[i]);
                }
            } else {
                if (values[i] != null && !values[i].equals("")) {
                    builder.append("," + values[i]);
                }
            }
        }
        return builder.toString();
    }
}
