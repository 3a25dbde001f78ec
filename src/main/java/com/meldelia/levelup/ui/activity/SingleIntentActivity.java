package com.meldelia.levelup.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity that starts one other activity and finishes.
 */
public abstract class SingleIntentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(getLaunchIntent());
        finish();
    }

    /**
     * @return the intent of the activity to start.
     */
    protected abstract Intent getLaunchIntent();
}
