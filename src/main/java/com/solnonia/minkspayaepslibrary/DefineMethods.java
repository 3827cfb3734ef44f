package com.solnonia.minkspayaepslibrary;

/** Checks on the values that the caller app and the user give. */
public class DefineMethods {

    /** True when the value is missing or blank. */
    public static boolean isInvalidValidData(String data) {
        return data == null || data.trim().isEmpty();
    }

    /** True unless the value is a 10-digit mobile number. */
    public static boolean isInValidMobileNumber(String mobileNumber) {
        return mobileNumber == null || !mobileNumber.matches("[0-9]{10}");
    }
}
