/*
 * Keeps MyApp.ACTIVITY pointing at the current activity, setting it in onCreate and again in
 * onResume, so returning to an activity claims it again.
 */
package com.obvelin.tv.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obvelin.tv.MyApp;

public abstract class CustomBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.ACTIVITY = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.ACTIVITY = this;
    }

    public AppCompatActivity getActivity(){
        return CustomBaseActivity.this;
    }
}
