package com.valneno.android.app.advertentiechecker;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the log of search results through ResultLogFragment. MainActivity opens it on test
 * devices only.
 */
public class DiagnosticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After a configuration change the fragment is restored into its container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.diagnostics_container, new ResultLogFragment()).commit();
        }
    }
}
