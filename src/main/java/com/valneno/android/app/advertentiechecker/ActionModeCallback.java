package com.valneno.android.app.advertentiechecker;

import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.valneno.android.app.advertentiechecker.model.Ad;

/**
 * Contextual action bar for one ad. Menu picks are handed to the listener together with that ad.
 */
public class ActionModeCallback implements ActionMode.Callback {
    private ActionListener actionListener;
    private Ad ad;

    ActionModeCallback(ActionListener actionListener, Ad ad) {
        this.ad = ad;
        this.actionListener = actionListener;
    }

    // Called when the action mode is created; startActionMode() was called
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate a menu resource providing context menu items
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.ad_actionbar, menu);
        return true;
    }

    // Called each time the action mode is shown. Always called after onCreateActionMode, but
    // may be called multiple times if the mode is invalidated.
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Every item carries the same intent with the ad under the "ad" extra, so a handler can
        // read the ad from whichever item was picked.
        Intent intent = new Intent();
        intent.putExtra("ad", this.ad);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setIntent(intent);
        }

        // Item 0 is the enable toggle, and its icon follows the ad's enabled state. The menu
        // resource must keep at least three items in this order.
        MenuItem item = menu.getItem(0);
        item.setIcon(this.ad.getEnabled() ? R.drawable.baseline_toggle_on_24 : R.drawable.baseline_toggle_off_24);
        // Items 1 and 2 are alternatives: a marked ad hides item 1 and an unmarked ad hides item
        // 2.
        MenuItem hiddenItem = this.ad.getMarked() ? menu.getItem(1) : menu.getItem(2);
        hiddenItem.setVisible(false);
        return true; // Return false if nothing is done
    }

    // Called when the user selects a contextual menu item
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The bar closes before the listener runs.
        mode.finish(); // Action picked, so close the CAB
        return this.actionListener.onMenuAction(item, this.ad);
    }

    // Called when the user exits the action mode
    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    interface ActionListener {
        boolean onMenuAction(MenuItem menuItem, Ad ad);
    }
}
