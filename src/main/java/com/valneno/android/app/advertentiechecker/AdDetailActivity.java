package com.valneno.android.app.advertentiechecker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.valneno.android.app.advertentiechecker.util.SearchDefaults;

import java.util.Random;

/**
 * An activity representing a single Ad detail screen.
 */
public class AdDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_detail);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Select randomly between suggestions or deals from bol.com
        Random rand = new Random();
        if (rand.nextBoolean()) {
            setupBolSuggestionsButton();
        } else {
            setupBolDealsButton();
        }

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // The fragment reads the ad from its arguments, which hold whatever the launching
            // intent put under "ad".
            arguments.putSerializable("ad", getIntent().getSerializableExtra("ad"));
            AdDetailFragment fragment = new AdDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.ad_detail_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only one of the two buttons is set up per creation. The other keeps the visibility set in
     * its layout.
     */
    private void setupBolSuggestionsButton() {
        Button bolSuggestions = findViewById(R.id.bolSuggestions);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The button is wired and shown only when the showSuggestions preference is on.
        // SearchDefaults supplies the default.
        if (sp.getBoolean("showSuggestions", SearchDefaults.defaultTrue)) {
            bolSuggestions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link opens in whichever app handles ACTION_VIEW for the URL.
                    // startActivity throws ActivityNotFoundException when no app can view it.
                    Intent browser = new Intent(Intent.ACTION_VIEW);
                    browser.setData(Uri.parse("https://partner.bol.com/click/click?p=1&t=url&s=YOUR_PARTNER_SITE_ID&url=https%3A%2F%2Fwww.bol.com%2Fnl%2Findex.html&f=BAN&name=Miljoenen%20artikelen"));
                    startActivity(browser);
                }
            });
            bolSuggestions.setVisibility(View.VISIBLE);
        }
    }

    private void setupBolDealsButton() {
        Button bolDeals = findViewById(R.id.bolDeals);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // This reads the same preference as the suggestions button, so one setting controls both.
        if (sp.getBoolean("showSuggestions", SearchDefaults.defaultTrue)) {
            bolDeals.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browser = new Intent(Intent.ACTION_VIEW);
                    browser.setData(Uri.parse("https://partner.bol.com/click/click?p=1&t=url&s=YOUR_PARTNER_SITE_ID&url=https%3A%2F%2Fwww.bol.com%2Fnl%2Fm%2Fvoordeel%2Foutlet%2Findex.html&f=BAN&name=Outlet"));
                    startActivity(browser);
                }
            });
            bolDeals.setVisibility(View.VISIBLE);
        }
    }
}
