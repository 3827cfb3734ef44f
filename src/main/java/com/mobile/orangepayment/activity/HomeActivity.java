package com.mobile.orangepayment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mobile.orangepayment.R;
import com.mobile.orangepayment.solnonia.PayoutActivity;

/**
 * The launcher and home screen. It opens PayoutActivity, which starts a new HomeActivity when the
 * user goes back, so this one closes as it hands over.
 */
public class HomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        findViewById(R.id.btn_payout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, PayoutActivity.class));
                finish();
            }
        });
    }
}
