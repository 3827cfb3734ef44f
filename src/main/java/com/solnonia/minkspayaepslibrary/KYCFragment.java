/*
 * Prefills the three KYC fields from SharedPrefManager, which gives "" unless the stored record is
 * an update. Submit checks the fields, commits them with the other KYC values read back unchanged,
 * builds the JSON from everything stored and posts it through the shared Volley queue with the
 * developer key and pass from the arguments as headers. The activity, taken from onAttach, gets
 * back or next; next follows only a reply that does not report failure.
 */
package com.solnonia.minkspayaepslibrary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page 1 of the registration wizard: the KYC numbers. Submit stores them beside the details of page 0
 * and sends the whole record to the provider, as a new agent or as an update of the stored one; the
 * stored image references go back as they are. On success the activity looks the agent up again.
 */
public class KYCFragment extends Fragment {

    /**
     * The hosting activity must implement this: onAttach casts its context to it and throws
     * ClassCastException otherwise.
     */
    public interface OnStepTwoListener {
        void onNextPressed(Fragment fragment);

        void onBackPressed(Fragment fragment);
    }

    private static final String REGISTER_URL = "https://prod-mt-api.aeps-provider.example/api/v1/aeps/sdk/register_agent";
    private static final String UPDATE_URL = "https://prod-mt-api.aeps-provider.example/api/v1/aeps/sdk/update_agent";
    private static final String ARG_DEVELOPER_KEY = "developer_key";
    private static final String ARG_DEVELOPER_PASS = "developer_pass";

    private OnStepTwoListener listener;
    /**
     * Kept from onCreateView so submit and showProgress can find the fields; both rely on
     * onCreateView having run.
     */
    private View view;

    public static KYCFragment newInstance(String developerKey, String developerPass, String mobileNo) {
        KYCFragment fragment = new KYCFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEVELOPER_KEY, developerKey);
        args.putString(ARG_DEVELOPER_PASS, developerPass);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (OnStepTwoListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_kyc, container, false);
        SharedPrefManager pref = SharedPrefManager.getInstance(requireContext());
        ((EditText) view.findViewById(R.id.et_pan)).setText(pref.getForUpdate(SharedPrefManager.PAN_NO));
        ((EditText) view.findViewById(R.id.et_aadhaar)).setText(pref.getForUpdate(SharedPrefManager.AADHAAR_NO));
        ((EditText) view.findViewById(R.id.et_driving_license)).setText(pref.getForUpdate(SharedPrefManager.DRIVING_LICENSE_NO));
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackPressed(KYCFragment.this);
            }
        });
        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    private void submit() {
        EditText pan = view.findViewById(R.id.et_pan);
        EditText aadhaar = view.findViewById(R.id.et_aadhaar);
        // Only PAN and Aadhaar are required; the driving licence may be blank. The first empty one
        // in this order gets the error and focus, and nothing is saved or sent.
        for (EditText field : new EditText[]{pan, aadhaar}) {
            if (DefineMethods.isInvalidValidData(field.getText().toString())) {
                // The field's own hint names it in the message.
                field.setError("Enter the " + field.getHint());
                field.requestFocus();
                return;
            }
        }
        SharedPrefManager pref = SharedPrefManager.getInstance(requireContext());
        // The KYC values not on this page are read back and written unchanged, so all ten KYC keys
        // are rewritten in one commit; for a new registration they are all "".
        pref.saveKYCDetails(pref.getForUpdate(SharedPrefManager.AGENT_ID), pref.getForUpdate(SharedPrefManager.PHOTO),
                pan.getText().toString().trim(), pref.getForUpdate(SharedPrefManager.PAN_IMAGE),
                aadhaar.getText().toString().trim(), pref.getForUpdate(SharedPrefManager.AADHAAR_IMAGE),
                ((EditText) view.findViewById(R.id.et_driving_license)).getText().toString().trim(),
                pref.getForUpdate(SharedPrefManager.DRIVING_LICENSE_IMAGE), pref.getForUpdate(SharedPrefManager.APPROVAL_REMARK),
                pref.getForUpdate(SharedPrefManager.AADHAAR_IMAGE_BACK));
        JSONObject record;
        try {
            // toJson reads the committed store, so the record joins this page's values with page
            // 0's.
            record = pref.toJson();
        } catch (JSONException e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // Disabling submit until a reply or an error arrives stops a second tap from sending the
        // record again.
        showProgress(true);

        // isUpdate reads the stored redirect type, which picks the update or the register
        // endpoint.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, pref.isUpdate() ? UPDATE_URL : REGISTER_URL, record,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the fragment has left its activity; then it
                        // is dropped, since getContext and the view are no longer usable.
                        if (!isAdded()) {
                            return;
                        }
                        showProgress(false);
                        boolean error = response.optBoolean("error", false);
                        // A "status" field overrides "error": {"error": false, "status": "FAIL"}
                        // counts as failure, while {"error": true, "status": "success"} does not.
                        if (response.has("status")) {
                            error = response.optString("status").equalsIgnoreCase("fail");
                        }
                        if (error) {
                            Toast.makeText(getContext(), response.optString("message"), Toast.LENGTH_LONG).show();
                        } else {
                            listener.onNextPressed(KYCFragment.this);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    showProgress(false);
                    // Utils.checkConnectionError turns the Volley error type into the text shown.
                    Toast.makeText(getContext(), Utils.checkConnectionError(error), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                // The credentials come from the arguments newInstance set; requireArguments throws
                // when the fragment was built without them.
                header.put("developer_key", requireArguments().getString(ARG_DEVELOPER_KEY));
                header.put("developer_pass", requireArguments().getString(ARG_DEVELOPER_PASS));
                return header;
            }
        };
        // One attempt, so that a slow reply cannot send the registration twice.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The shared queue runs the request off the main thread and delivers both listeners back
        // on it.
        MinksSingletone.getInstance(requireContext()).addToRequestQueue(request);
    }

    private void showProgress(boolean show) {
        view.findViewById(R.id.kyc_progress).setVisibility(show ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_submit).setEnabled(!show);
    }
}
