package com.solnonia.minkspayaepslibrary;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class Utils {

    /** True for a value that holds text; JSON's null read as a string ("null") holds none. */
    public static boolean isValidString(String value) {
        return value != null && !value.trim().isEmpty() && !value.trim().equalsIgnoreCase("null");
    }

    /** The text shown to the user for a request that got no usable reply. */
    public static String checkConnectionError(VolleyError error) {
        if (error instanceof NoConnectionError) {
            return "No Internet Connection. Kindly check your network and try again.";
        } else if (error instanceof TimeoutError) {
            return "Connection Timed Out. Kindly try again.";
        } else if (error instanceof AuthFailureError) {
            return "Authentication Failed.";
        } else if (error instanceof ServerError) {
            return "Server Error. Kindly try again later.";
        } else if (error instanceof NetworkError) {
            return "Network Error. Kindly try again.";
        } else if (error instanceof ParseError) {
            return "Unable to read the server's reply.";
        }
        return "Something went wrong. Kindly try again.";
    }

    /** Hides the soft keyboard when an editor has it open. */
    public static void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isAcceptingText()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
