package com.solnonia.minkspayaepslibrary;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Tells an agent whose AEPS application is PROCESSING that it is under process. */
public class SolnoniaStatusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solnonia_status);
    }
}
