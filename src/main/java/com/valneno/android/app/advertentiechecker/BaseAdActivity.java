/*
 * Base activity for screens that list ads. It builds a context menu for each ad and sends both
 * context-menu and action-mode selections into onAdMenuItemSelected, which toggles favorite or
 * tracking, shares the ad or loads its images. Changes go through saveAd to the AdRepository, and
 * then the subclass's refreshAds redraws the list. Tracking is capped by maxTrackedAds, which can
 * be raised by a callback handed to BillingManager. Image loading runs on a worker thread and
 * returns its result through the handler field, which dismisses the progress dialog and opens the
 * gallery.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.util.ListingParser;
import com.valneno.android.app.advertentiechecker.util.MarktplaatsIntents;
import com.valneno.android.app.advertentiechecker.db.AdRepository;

import java.util.List;

public abstract class BaseAdActivity extends AppCompatActivity implements ActionModeCallback.ActionListener {

    private AdRepository store = null;

    private BillingManager subscriptionManager = null;

    /**
     * Tracking cap checked by toggleTracking. It starts at 3 and is changed only by
     * updateTrackingLimit.
     */
    private int maxTrackedAds = 3;

    private ProgressDialog progressDialog = null;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity and runs handleMessage there. loadImages relies on this to move the
     * worker thread's result back to the UI.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Skips the gallery once the activity is finishing, so no dialog is attached to a
            // window that is going away. The message's obj is the URL list posted by loadImages.
            if (message != null && !isFinishing()) {
                ImageGalleryDialog imageDialog = new ImageGalleryDialog(BaseAdActivity.this, (List<String>) message.obj);
                imageDialog.show();
            }
        }

    };

    protected AdRepository getStore() {
        return store;
    }

    /**
     * Action-mode selections take the same path as context-menu ones, with the ad passed in
     * directly.
     */
    @Override
    public boolean onMenuAction(MenuItem item, Ad ad) {
        return onAdMenuItemSelected(item, ad);
    }

    protected abstract void refreshAds();

    /**
     * Recovers the ad from the intent that createAdContextMenu attached to each item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        Intent intent = menuItem.getIntent();
        Ad ad = (Ad) intent.getSerializableExtra("ad");
        return onAdMenuItemSelected(menuItem, ad);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        store = AdRepository.getInstance(this);
        // updateTrackingLimit is handed to BillingManager as a callback. Until it runs, the cap
        // stays at its default of 3.
        subscriptionManager = new BillingManager(this, this::updateTrackingLimit);
    }

    /**
     * Basic is checked first, so holding both keys gives 10, not unlimited. With neither key, the
     * value is left unchanged.
     */
    private void updateTrackingLimit() {
        if (subscriptionManager.isSubscribed("advertentiechecker.subscription.basic")) {
            maxTrackedAds = 10;
        } else if (subscriptionManager.isSubscribed("advertentiechecker.subscription.ultimate")) {
            maxTrackedAds = Integer.MAX_VALUE;
        }
    }

    /**
     * Adds one item per adMenuItems entry and uses the array index as both item id and order. It
     * skips one item of each exclusive pair: index 0 shows only for non-favorites and 1 only for
     * favorites, 4 only for untracked ads and 5 only for tracked ones. Other indices always show.
     * The view's tag must hold the Ad. Example: a six-entry array and a favorite, untracked ad
     * give items 1, 2, 3 and 4.
     */
    protected void createAdContextMenu(ContextMenu menu, View v) {
        final String[] adMenuItems = getResources().getStringArray(R.array.adMenuItems);
        final Ad ad = (Ad) v.getTag();

        menu.clear();
        menu.setHeaderTitle(ad.getTitle());
        for (int i = 0; i < adMenuItems.length; i++) {
            String menuItem;

            switch (i) {
                case 0:
                    if (ad.isFavorite()) {
                        continue;
                    }
                    menuItem = adMenuItems[i];
                    break;
                case 1:
                    if (!ad.isFavorite()) {
                        continue;
                    }
                    menuItem = adMenuItems[i];
                    break;
                case 4:
                    if (ad.isTracked()) {
                        continue;
                    }
                    menuItem = adMenuItems[i];
                    break;
                case 5:
                    if (!ad.isTracked()) {
                        continue;
                    }
                    menuItem = adMenuItems[i];
                    break;
                default:
                    menuItem = adMenuItems[i];
                    break;
            }

            // Each item carries its own intent holding the ad, because onContextItemSelected
            // receives only the MenuItem.
            Intent intent = new Intent();
            intent.putExtra("ad", ad);
            MenuItem item = menu.add(0, i, i, menuItem);
            item.setIntent(intent);
        }
    }

    protected void shareAd(Ad ad) {
        Intent intent = MarktplaatsIntents.buildViewIntent(ad);
        Intent chooser = Intent.createChooser(intent, getString(R.string.app_name));
        startActivity(chooser);
    }

    protected void loadImages(Ad ad) {
        // The dialog is indeterminate and cancelable. The handler dismisses it when the result
        // arrives.
        progressDialog = ProgressDialog.show(this, getText(R.string.retrieveImages), getText(R.string.pleaseWait), true, true);

        Thread thread = new Thread() {

            @Override
            public void run() {
                ListingParser parser = new ListingParser();
                // The fetch runs off the UI thread. The resulting list is posted as the obj of a
                // message with what set to 1.
                List<String> imageUrls = parser.fetchImageUrls(ad);

                Message message = handler.obtainMessage(1, imageUrls);
                handler.sendMessage(message);
            }
        };

        thread.start();
    }

    /**
     * Names and values are parallel resource arrays, so the clicked index i selects both label i
     * and value frequencies[i].
     */
    private void showFrequencyDialog(final Ad ad) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final String[] frequencyNames = getResources().getStringArray(R.array.updateFrequencyNames);
        final int[] frequencies = getResources().getIntArray(R.array.updateFrequencyValues);

        DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ad.setTracked(true);
                ad.setUpdateFrequency(frequencies[i]);

                // The ad already carries tracked = true and the new frequency when the job is
                // synced. It is persisted afterwards.
                AdScheduler scheduler = new AdScheduler();
                scheduler.syncJob(BaseAdActivity.this, ad);

                saveAd(ad);
            }
        };

        builder.setItems(frequencyNames, itemListener);
        builder.setTitle(R.string.updateFrequencyTitle);

        // Cancel leaves the ad untracked and unsaved.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Updates the ad if it is already stored and inserts it otherwise, then asks the subclass to
     * reload its list.
     */
    private void saveAd(Ad ad) {
        if (store.adExists(ad)) {
            store.updateAd(ad);
        } else {
            store.insertAd(ad);
        }

        refreshAds();
    }

    private void toggleFavorite(final Ad ad) {
        ad.setFavorite(!ad.isFavorite());
        saveAd(ad);
    }

    /**
     * Tracking can start only while the stored tracked count is below maxTrackedAds. With the
     * default 3 and three tracked ads, 3 < 3 fails, so a toast is shown instead of the frequency
     * dialog. Stopping is never limited: the ad is saved untracked and its job is cancelled.
     */
    private void toggleTracking(Ad ad) {

        if (!ad.isTracked()) {
            if (store.getTrackedAds().size() < maxTrackedAds) {
                this.showFrequencyDialog(ad);
            } else {
                Toast.makeText(this, R.string.subscriptionsMessage, Toast.LENGTH_LONG).show();
            }
        } else {
            ad.setTracked(false);
            saveAd(ad);
            AdScheduler scheduler = new AdScheduler();
            scheduler.applyAction(this, ad, AdScheduler.JobAction.CANCEL);
        }
    }

    /**
     * Matches both layout menu ids and positional ids, so items 0 and 1 share one toggle and 4 and
     * 5 share another. Each toggle flips based on the ad's current state. Any other id returns
     * false so the framework keeps handling it.
     */
    protected boolean onAdMenuItemSelected(MenuItem item, Ad ad) {
        // Ids 0-5 are the positions used by createAdContextMenu
        switch (item.getItemId()) {
            case R.id.favoriteCreate:
            case R.id.favoriteRemove:
            case 0:
            case 1:
                this.toggleFavorite(ad);
                return true;

            case R.id.images:
            case 2:
                this.loadImages(ad);
                return true;

            case R.id.openInApp:
            case 3:
                this.shareAd(ad);
                return true;

            case R.id.toggle:
            case 4:
            case 5:
                this.toggleTracking(ad);
                return true;
        }

        return false;
    }

}
