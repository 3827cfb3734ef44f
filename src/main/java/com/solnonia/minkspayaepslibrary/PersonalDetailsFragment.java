/*
 * FIELD_IDS and FIELD_KEYS pair each text field with its stored key, so prefill and checks run as
 * loops over the fifteen fields, while the two state spinners keep their position as the state id.
 * onNext checks the fields in array order, then the states, then writes every user key in one
 * commit through saveUserDetails, adding the stored redirect type and approval status and the
 * mobile and partner agent id from the arguments. Only a successful commit moves the wizard on.
 */
package com.solnonia.minkspayaepslibrary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Page 0 of the registration wizard: the agent's personal and business details. Next checks them,
 * saves them through SharedPrefManager and hands on to the activity. An update starts from the
 * stored record; a new registration starts empty.
 */
public class PersonalDetailsFragment extends Fragment {

    public interface OnStepOneListener {
        void onNextPressed(Fragment fragment);
    }

    private static final String ARG_MOBILE = "retailer_mobile_number";
    private static final String ARG_PARTNER_AGENT_ID = "partner_agent_id";

    /** The page's text fields and their stored keys, in the order saveUserDetails takes them. */
    private static final int[] FIELD_IDS = {R.id.et_name, R.id.et_email, R.id.et_dob, R.id.et_address, R.id.et_area,
            R.id.et_city, R.id.et_district, R.id.et_pin_code, R.id.et_shop_name, R.id.et_alternate_mobile,
            R.id.et_shop_address, R.id.et_shop_area, R.id.et_shop_city, R.id.et_shop_district, R.id.et_shop_pin_code};
    /**
     * Must keep the same length and order as FIELD_IDS: index i of one matches index i of the
     * other for prefill, and onNext's fixed indices rely on it, values[7] being the pin code and
     * values[13] the shop district.
     */
    private static final String[] FIELD_KEYS = {SharedPrefManager.NAME, SharedPrefManager.EMAIL, SharedPrefManager.DOB,
            SharedPrefManager.ADDRESS, SharedPrefManager.AREA, SharedPrefManager.CITY, SharedPrefManager.DISTRICT,
            SharedPrefManager.PIN_CODE, SharedPrefManager.SHOP_NAME, SharedPrefManager.ALTERNATE_MOBILE,
            SharedPrefManager.SHOP_ADDRESS, SharedPrefManager.SHOP_AREA, SharedPrefManager.SHOP_CITY,
            SharedPrefManager.SHOP_DISTRICT, SharedPrefManager.SHOP_PIN_CODE};

    private OnStepOneListener listener;
    private View view;

    public static PersonalDetailsFragment newInstance(String developerKey, String developerPass, String mobileNo,
                                                      String partnerAgentId) {
        PersonalDetailsFragment fragment = new PersonalDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MOBILE, mobileNo);
        args.putString(ARG_PARTNER_AGENT_ID, partnerAgentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The hosting activity must implement OnStepOneListener, or this cast throws
        // ClassCastException.
        listener = (OnStepOneListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_personal_details, container, false);
        SharedPrefManager pref = SharedPrefManager.getInstance(requireContext());
        // For a new registration getForUpdate gives "", so every field starts empty.
        for (int i = 0; i < FIELD_IDS.length; i++) {
            ((EditText) view.findViewById(FIELD_IDS[i])).setText(pref.getForUpdate(FIELD_KEYS[i]));
        }
        showStates(R.id.sp_state, pref.getForUpdate(SharedPrefManager.STATE_ID));
        showStates(R.id.sp_shop_state, pref.getForUpdate(SharedPrefManager.SHOP_STATE_ID));
        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
        return view;
    }

    /** Fills a state spinner; a state's id is its position in the list. */
    private void showStates(int spinnerId, String stateId) {
        Spinner spinner = view.findViewById(spinnerId);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(), R.array.states,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Only a numeric id inside the list is applied: a stored "5" selects the sixth entry when
        // the list has more, while "" for a new registration or an id past the end leaves the
        // spinner at position 0.
        if (stateId.matches("[0-9]+") && Integer.parseInt(stateId) < adapter.getCount()) {
            spinner.setSelection(Integer.parseInt(stateId));
        }
    }

    private void onNext() {
        String[] values = new String[FIELD_IDS.length];
        for (int i = 0; i < FIELD_IDS.length; i++) {
            EditText field = view.findViewById(FIELD_IDS[i]);
            values[i] = field.getText().toString().trim();
            // The alternate mobile must be exactly ten digits; every other field need only be
            // non-blank. Values are trimmed first, so " 9876543210 " passes.
            boolean invalid = FIELD_IDS[i] == R.id.et_alternate_mobile
                    ? DefineMethods.isInValidMobileNumber(values[i]) : DefineMethods.isInvalidValidData(values[i]);
            if (invalid) {
                field.setError("Enter a valid " + field.getHint());
                field.requestFocus();
                return;
            }
        }
        Spinner state = view.findViewById(R.id.sp_state);
        Spinner shopState = view.findViewById(R.id.sp_shop_state);
        // Position 0 is refused in either spinner, so this page never stores a state id of 0.
        if (state.getSelectedItemPosition() == 0 || shopState.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select the State and the Shop State", Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPrefManager pref = SharedPrefManager.getInstance(requireContext());
        // The arguments must follow USER_KEYS: the state position sits between district and pin
        // code, the shop state position between shop city and shop district, and the spinners'
        // texts go as shop state, then state.
        boolean saved = pref.saveUserDetails(pref.get(SharedPrefManager.REDIRECT_TYPE),
                values[0], values[1], values[2], values[3], values[4], values[5], values[6],
                state.getSelectedItemPosition(), values[7], values[8], values[9], values[10], values[11], values[12],
                shopState.getSelectedItemPosition(), values[13], values[14],
                shopState.getSelectedItem().toString(), state.getSelectedItem().toString(),
                requireArguments().getString(ARG_MOBILE), requireArguments().getString(ARG_PARTNER_AGENT_ID),
                pref.get(SharedPrefManager.APPROVAL_STATUS));
        // saved is the commit's result; on false the page stays and nothing is handed on.
        if (saved) {
            Utils.hideKeyboard(requireContext());
            listener.onNextPressed(this);
        } else {
            Toast.makeText(getContext(), "unable to save data", Toast.LENGTH_LONG).show();
        }
    }
}
