package com.valneno.android.app.advertentiechecker;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.MessageFormat;

/**
 * Shows the subscription plans and which one is active. The active plan is read from
 * BillingManager once its setup has finished; there is nothing to buy here.
 */
public class SubscriptionsActivity extends AppCompatActivity {

    private BillingManager billingManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        billingManager = new BillingManager(this, this::showActivePlan);
    }

    /**
     * Basic is checked before ultimate, as in MainActivity. Without either the unpaid limits are
     * shown.
     */
    private void showActivePlan() {
        TextView status = findViewById(R.id.subscriptionStatus);
        if (billingManager.isSubscribed("advertentiechecker.subscription.basic")) {
            findViewById(R.id.subscriptionBasicActive).setVisibility(View.VISIBLE);
            status.setText(MessageFormat.format(getString(R.string.subscriptionActive), getString(R.string.subscriptionBasic)));
        } else if (billingManager.isSubscribed("advertentiechecker.subscription.ultimate")) {
            findViewById(R.id.subscriptionUltimateActive).setVisibility(View.VISIBLE);
            status.setText(MessageFormat.format(getString(R.string.subscriptionActive), getString(R.string.subscriptionUltimate)));
        } else {
            status.setText(R.string.subscriptionNone);
        }
    }
}
