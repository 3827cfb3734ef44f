/*
 * STAND-IN for the AEPS SDK's HomeScreen (com.tapits.fingpay), which drives a fingerprint device and a
 * bank. It is not that SDK. This plain Activity shows the request it is sent; "Proceed" plays the device
 * and the bank: a withdrawal (TYPE 2) of a valid amount within the one account's balance succeeds and
 * lowers it, one above the balance fails, and a balance enquiry (TYPE 4) returns the balance. "Cancel"
 * or Back returns RESULT_CANCELED.
 */
package com.tapits.fingpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HomeScreen extends Activity {

    /** The balance of the stand-in bank's one account, for the life of the process. */
    static double balance = 10000.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView summary = new TextView(this);
        summary.setText("AEPS stand-in\nTransaction " + request.getStringExtra("TXN_ID") + ", type "
                + request.getIntExtra("TYPE", 0) + ", amount " + request.getStringExtra("AMOUNT")
                + "\nMerchant " + request.getStringExtra("MERCHANT_USERID"));
        layout.addView(summary);
        layout.addView(button("Proceed", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, transact(getIntent()));
                finish();
            }
        }));
        layout.addView(button("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }));
        setContentView(layout);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /** Runs the request against the account and returns the extras the SDK gives back. */
    static Intent transact(Intent request) {
        int type = request.getIntExtra("TYPE", 0);
        double amount;
        try {
            amount = Double.parseDouble(request.getStringExtra("AMOUNT"));
        } catch (RuntimeException e) {
            amount = -1;
        }
        boolean status = false;
        String message;
        if (request.getStringExtra("TXN_ID") == null || request.getStringExtra("MERCHANT_USERID") == null) {
            message = "Invalid Merchant or Transaction";
        } else if (type == 4) {
            status = true;
            amount = 0;
            message = "Balance Enquiry Successful";
        } else if (type != 2) {
            message = "Unsupported Transaction Type";
        } else if (!(amount > 0)) {
            message = "Invalid Amount";
        } else if (amount > balance) {
            message = "Insufficient Balance";
        } else {
            balance -= amount;
            status = true;
            message = "Transaction Successful";
        }
        Intent result = new Intent();
        result.putExtra("MESSAGE", message);
        result.putExtra("RRN", String.format("%012d", System.currentTimeMillis() % 1000000000000L));
        result.putExtra("TRANS_TYPE", type);
        result.putExtra("BALANCE_AMOUNT", balance);
        result.putExtra("TRANS_STATUS", status);
        result.putExtra("TRANS_AMOUNT", status ? amount : 0.0);
        return result;
    }
}
