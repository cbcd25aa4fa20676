/*
 * Shows the reset-password layout as a plain activity; no other logic runs when it is created.
 */
package com.zalvorio.roosterhouse;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ResetPassword extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
    }
}
