package com.valneno.android.app.advertentiechecker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;

public class SettingsActivity extends BasePreferenceActivity {
    private BillingManager subscriptionHelper;

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static final Preference.OnPreferenceChangeListener summaryUpdater = (preference, value) -> {
        // For a ListPreference the summary shows the entry label for the value. A value not in the
        // list clears the summary.
        String stringValue = value.toString();
        CharSequence summary = stringValue;

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            summary = prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null;

        }
        preference.setSummary(summary);
        // Returning true lets the new value be stored.
        return true;
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #summaryUpdater
     */
    private static void bindSummary(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(summaryUpdater);

        // Trigger the listener immediately with the preference's
        // current value.
        summaryUpdater.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * Either subscription enables both options. Nothing here disables them again.
     */
    private void enableSubscriptionPrefs() {
      if (this.subscriptionHelper.isSubscribed("advertentiechecker.subscription.basic") ||
          this.subscriptionHelper.isSubscribed("advertentiechecker.subscription.ultimate")) {
        // Finds the fragment in android.R.id.content, the container that onCreate fills.
        GeneralPreferenceFragment fragment = (GeneralPreferenceFragment) getFragmentManager().findFragmentById(android.R.id.content);
        Preference showSuggestions = fragment.getPreferenceScreen().findPreference("showSuggestions");
        if (showSuggestions != null) {
          showSuggestions.setEnabled(true);
        }
        Preference openAdInApp = fragment.getPreferenceScreen().findPreference("openAdInApp");
        if (openAdInApp != null) {
          openAdInApp.setEnabled(true);
        }
      }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        return isXLargeScreen(this);
    }

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isXLargeScreen(Context context) {
        // Screen size buckets are ordered, so only XLARGE passes. LARGE screens stay single-pane.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these two fragment classes may be loaded by name.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();

        getFragmentManager().beginTransaction().replace(
                android.R.id.content, new GeneralPreferenceFragment()).commit();
        this.subscriptionHelper = new BillingManager(this, () -> {
          enableSubscriptionPrefs();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return false;
    }

    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @TargetApi(11)
    public static class GeneralPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_general);

            // Bind the summaries of these preferences to their values.
            // When their values change their summaries are updated accordingly
            bindSummary(findPreference("connectionType"));
            // bindSummary reads the value with getString, so it suits only preferences stored as
            // strings. Other types make SharedPreferences throw ClassCastException.
            bindSummary(findPreference("notificationFeedback"));
        }
    }
}
