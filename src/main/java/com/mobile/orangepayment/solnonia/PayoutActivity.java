/*
 * Sends a payout request for the amount typed on this screen and shows the server's answer as a
 * toast. The submit listener checks the input, reads the login values from the default shared
 * preferences, and builds the request URL. A worker thread then calls
 * CustomHttpClient.executeHttpGet and passes the response body in a Message to a Handler. The
 * Handler dismisses the progress dialog and shows either the JSON "Message" field or the raw text.
 * The back arrow and the back key both close this screen and open HomeActivity with a slide
 * animation.
 */
package com.mobile.orangepayment.solnonia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.mobile.orangepayment.R;
import com.mobile.orangepayment.activity.HomeActivity;
import com.mobile.orangepayment.api.CustomHttpClient;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PayoutActivity extends Activity {

    private Button btn_submit;
    private TextInputEditText et_amount;
    private ProgressDialog progressDialog;
    private ImageView backarrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payout);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait.....");
        progressDialog.setCancelable(false);

        // Must run after setContentView, because findViewById looks up views in the layout
        // inflated there and would return null before it.
        initComponent();
    }

    private void initComponent() {
        btn_submit = (Button) findViewById(R.id.btn_submit);
        et_amount = (TextInputEditText) findViewById(R.id.et_amount);
        backarrow = (ImageView)findViewById(R.id.backarrow);
        backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting HomeActivity takes this screen off the back stack, so
                // pressing back on the home screen does not return here.
                finish();
                Intent home = new Intent(PayoutActivity.this, HomeActivity.class);
                startActivity(home);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a whitespace-only entry counts as empty. Only emptiness
                // is checked: any other text, such as "abc", passes and is sent unchanged in the
                // Amount parameter.
                String amount = et_amount.getText().toString().trim();
                if (amount.length() <= 0) {
                    Toast.makeText(PayoutActivity.this, "Enter Valid Amount.", Toast.LENGTH_LONG).show();
                    return;
                }
                final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PayoutActivity.this);
                // Preference keys that were never stored fall back to "", which still fills the
                // placeholder, producing an empty query parameter.
                String usernm = pref.getString("usernamepref", "");
                String Paswd = pref.getString("passwordpref", "");
                String IMEI = pref.getString("imeipref", "");


                String ServerURL = "https://admin.service.example/Admin/Services/SolnoNia_AEPS.asmx/Minks_Payout?MobileNo=<mob>&Password=<pass>&AuthKey=<imei>&source=GPRSAPP&Amount=<Amount>";

                // Values are URL-encoded so they cannot break the query or the regex replacement
                final String fnlurl = ServerURL.replaceAll("<pass>", URLEncoder.encode(Paswd))
                        .replaceAll("<mob>", URLEncoder.encode(usernm)).replaceAll("<imei>", URLEncoder.encode(IMEI)).replaceAll("<Amount>", URLEncoder.encode(amount));

                // This final local Dialog hides the field with the same name; being final lets the
                // thread's Handler dismiss it.
                final Dialog progressDialog = new Dialog(PayoutActivity.this, R.style.TransparentProgressDialogWithPngImage);
                final LayoutInflater inflater = LayoutInflater.from(PayoutActivity.this);
                View convertView = (View) inflater.inflate(R.layout.remove_border_pdialog, null);
                progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(convertView);
                WindowManager.LayoutParams wmlp = progressDialog.getWindow().getAttributes();
                // Moves the dialog down by a quarter of the screen height; on a 1920-pixel-tall
                // display, wmlp.y becomes 480.
                wmlp.y = getResources().getDisplayMetrics().heightPixels / 4;
                progressDialog.getWindow().setAttributes(wmlp);
                // Not cancelable, so the user cannot close it while the request runs; only the
                // Handler's dismiss removes it.
                progressDialog.setCancelable(false);
                progressDialog.show();

                Thread	payoutRequest = new Thread() {
                    String res = "";

                    @Override
                    public void run() {

                        // The value 2 in what is the tag the Handler checks before acting on the
                        // message.
                        Message m2 = Message.obtain();
                        m2.what = 2;
                        try {
                            res = CustomHttpClient.executeHttpGet(fnlurl);
                            System.out.println("Response----" + res);

                            Bundle b = new Bundle();
                            b.putString("text", res);
                            m2.setData(b);
                        } catch (Exception e) {
                            res = "";
                            Bundle b = new Bundle();
                            b.putString("text", res);
                            m2.setData(b);
                            e.printStackTrace();
                        }
                        // Posts to the looper the Handler is bound to, so the reply is processed
                        // on that thread and not on this worker.
                        replyHandler.sendMessage(m2);
                    }

                    // This field is initialised when the Thread object is built inside the click
                    // listener on the UI thread. The no-argument Handler therefore binds to the
                    // main looper, which lets handleMessage touch views and dialogs.
                    private Handler replyHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg2) {
                            super.handleMessage(msg2);

                            if (msg2.what == 2) {
                                progressDialog.dismiss();
                                // Both paths in run put a String under "text", so getString does
                                // not return null here and trim is safe.
                                String finalstr = msg2.getData().getString("text").trim();
                                System.out.println("Response = " + finalstr);
                                String msgtodispl = "";

                                if(finalstr != null && !finalstr.equals(""))
                                {
                                    try
                                    {
                                        // Expects a JSON object with a "Message" key; for example
                                        // {"Status":"1","Message":"Done"} shows the toast "Done".
                                        // A body that is not JSON, or has no such key, throws
                                        // JSONException and the raw text is shown instead.
                                        JSONObject jsonObj = new JSONObject(finalstr);// Get the instance of JSONObject
                                        msgtodispl = jsonObj.getString("Message");
                                    } catch (JSONException e) {
                                        msgtodispl = finalstr;
                                        e.printStackTrace();
                                    }
                                    Toast.makeText(PayoutActivity.this, msgtodispl, Toast.LENGTH_SHORT).show();

                                }
                                else
                                {
                                    Toast.makeText(PayoutActivity.this, "Sorry!! Error to connect.", Toast.LENGTH_SHORT).show();

                                }

                                // Never true, so the info dialog is not shown here
                                if (("").equalsIgnoreCase("true"))
                                {
                                    getInfoDialog(msgtodispl);
                                }
                            }
                        }
                    };
                };    //Thread
                payoutRequest.start();

            }
        });
    }

    /**
     * Builds a non-cancelable dialog from the customdialog layout with the fixed title
     * "Information" and the given text in a scrollable message view.
     */
    private void getInfoDialog( String msg)
    {
        final Dialog dialog = new Dialog(PayoutActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customdialog);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        ((TextView)dialog.findViewById(R.id.textViewtitle1)).setText("Information");
        TextView messageView = (TextView)dialog.findViewById(R.id.textViewmsg1);
        messageView.setText(msg);
        // ScrollingMovementMethod lets a long message scroll inside the TextView instead of
        // stretching the dialog.
        messageView.setMovementMethod(new ScrollingMovementMethod());
        dialog.setCancelable(false);

        //add button Cancel
        Button cancelButton = (Button) dialog.findViewById(R.id.btnsmssend);
        // Hidden, so OK is the only way to close the dialog; its text and listener apply only if
        // it is made visible again.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setText("CANCEL");
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {dialog.dismiss();

            }
        });

        Button okButton = (Button) dialog.findViewById(R.id.btnsmscancel);
        okButton.setText("OK");
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissing before finish keeps the dialog from outliving its activity window,
                // and the user then lands on HomeActivity.
                dialog.dismiss();
               Intent in = new Intent(PayoutActivity.this, HomeActivity.class);
                startActivity(in);
                finish();
            }
        });
        dialog.show();

    }


    @Override
    public void onBackPressed()
    {
        // Overrides the default back behaviour with the same path as the back arrow, so
        // HomeActivity is always started rather than relying on whatever is below in the stack.
        finish();
        Intent home = new Intent(PayoutActivity.this, HomeActivity.class);
        startActivity(home);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }
}
