/*
 * Enforces the tracking and notification limits of a subscription level when a subscription intent
 * arrives. The subscriptionKey extra selects the limits: basic allows 10 tracked ads and 3
 * notifying search criteria, ultimate applies none, non allows 3 and 1, and any other key allows 0
 * of each. Only tracked ads and notifying criteria count toward a limit. Items over the limit are
 * switched off in storage and their jobs cancelled. Nothing changes on a test device or when the
 * store returns no list items.
 */
package com.valneno.android.app.advertentiechecker;

import android.content.Context;
import android.content.Intent;

import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.JobItem;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;
import com.valneno.android.app.advertentiechecker.util.DeviceChecker;
import com.valneno.android.app.advertentiechecker.db.AdRepository;

import java.util.List;

public class SubscriptionHandler {

    private final AdRepository store;

    public SubscriptionHandler(Context context) {
        this.store = AdRepository.getInstance(context);
    }

    public void onSubscriptionIntent(Context context, Intent intent) {
        // DeviceChecker decides this. On a test device the intent is ignored entirely.
        if (!DeviceChecker.isTestDevice(context)) {
            applySubscription(context, intent.getStringExtra("subscriptionKey"));
        }
    }

    private void applySubscription(Context context, String subscriptionKey) {
        List<JobItem> items = store.getListItems();
        if (items == null || items.isEmpty()) {
            return;
        }

        // Each limit is checked separately, but removeExcessItems always trims both kinds with the
        // level's pair of limits. For example, under non with 4 tracked ads and 1 notifying
        // criteria, the fourth ad is switched off and the criteria is left on.
        switch (subscriptionKey) {
            case "advertentiechecker.subscription.basic":
                if (!isAdCountWithinLimit(items, 10)) {
                    removeExcessItems(context, items, 10, 3);
                }
                if (!isSearchCountWithinLimit(items, 3)) {
                    removeExcessItems(context, items, 10, 3);
                }
                break;

            case "advertentiechecker.subscription.ultimate":
                break;

            case "advertentiechecker.subscription.non":
                if (!isAdCountWithinLimit(items, 3)) {
                    removeExcessItems(context, items, 3, 1);
                }
                if (!isSearchCountWithinLimit(items, 1)) {
                    removeExcessItems(context, items, 3, 1);
                }
                break;

            default:
                // With limits of 0, this branch switches off every tracked ad and every notifying
                // criteria.
                removeExcessItems(context, items, 0, 0);
                break;
        }
    }

    private boolean isAdCountWithinLimit(List<JobItem> jobItems, int limit) {
        return countItems(jobItems, JobItem.ItemType.AD) <= limit;
    }

    private boolean isSearchCountWithinLimit(List<JobItem> jobItems, int limit) {
        return countItems(jobItems, JobItem.ItemType.SEARCHCRITERIA) <= limit;
    }

    /**
     * Looks up each item of the given type in the store and counts only tracked ads or notifying
     * criteria. For example, 5 ad items of which 2 are tracked give 2.
     */
    private int countItems(List<JobItem> jobItems, JobItem.ItemType type) {
        int count = 0;
        for (JobItem item : jobItems) {
            if (item.getType().equals(type)) {
                switch (type) {
                    case AD:
                        if (store.getAd(item.getId()).isTracked()) {
                            count++;
                        }
                        break;
                        
                    case SEARCHCRITERIA:
                        if (store.getSearchCriteria(item.getId()).isNotifying()) {
                            count++;
                        }
                        break;
                }
            }
        }
        return count;
    }

    /**
     * Keeps the first adLimit tracked ads and searchLimit notifying criteria in list order (by
     * descending id) and switches off the rest: each one is saved and its job cancelled.
     */
    private void removeExcessItems(Context context, List<JobItem> items, int adLimit, int searchLimit) {
        int ads = 0;
        int searches = 0;
        // Counters advance only for items that are still on, so the first adLimit tracked ads
        // survive. For example, with a limit of 3 and tracked ads at positions 1, 2, 4 and 5, only
        // the ad at position 5 is switched off.
        for (JobItem item : items) {
            switch (item.getType()) {
                case AD:
                    Ad ad = store.getAd(item.getId());
                    if (ad.isTracked() && ++ads > adLimit) {
                        ad.setTracked(false);
                        store.updateAd(ad);
                        new AdScheduler().applyAction(context, ad, AdScheduler.JobAction.CANCEL);
                    }
                    break;

                case SEARCHCRITERIA:
                    SearchCriteria searchCriteria = store.getSearchCriteria(item.getId());
                    if (searchCriteria.isNotifying() && ++searches > searchLimit) {
                        searchCriteria.setNotify(false);
                        store.updateSearchCriteria(searchCriteria);
                        new AdNotificationScheduler().applyAction(context, searchCriteria, AdNotificationScheduler.ScheduleAction.CANCEL);
                    }
                    break;
            }
        }
    }

}
