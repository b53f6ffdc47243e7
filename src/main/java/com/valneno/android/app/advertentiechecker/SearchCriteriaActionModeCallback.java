/*
 * Drives the contextual action bar for one saved search criteria. onCreateActionMode inflates the
 * menu, onPrepareActionMode tailors it and attaches the criteria, and onActionItemClicked closes
 * the bar and passes the chosen item and criteria to the ActionHandler. Items are addressed by
 * position, so the menu needs at least two items, and at least four when suggestions are hidden.
 */
package com.valneno.android.app.advertentiechecker;

import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.valneno.android.app.advertentiechecker.model.SearchCriteria;

public class SearchCriteriaActionModeCallback implements ActionMode.Callback {

    private SearchCriteria criteria;
    private Boolean showSuggestions;
    private ActionHandler handler;

    SearchCriteriaActionModeCallback( ActionHandler handler, SearchCriteria criteria, Boolean showSuggestions ) {
        this.criteria = criteria;
        this.showSuggestions = showSuggestions;
        this.handler = handler;
    }

    @Override
    public boolean onActionItemClicked( ActionMode mode, MenuItem item ) {
        // The mode is finished before the handler runs, so the bar closes whatever the handler
        // does; the handler's result is returned as whether the click was handled.
        mode.finish();
        return handler.onMenuItemSelected(item, criteria);
    }

    @Override
    public boolean onCreateActionMode( ActionMode mode, Menu menu ) {
        mode.getMenuInflater().inflate(R.menu.searchcriteria_actionbar, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode( ActionMode mode ) {
    }

    @Override
    public boolean onPrepareActionMode( ActionMode mode, Menu menu ) {
        // Every item carries the same intent with the criteria under "searchCriteria", so a
        // handler can read it back from item.getIntent().
        Intent intent = new Intent();
        intent.putExtra("searchCriteria", criteria);

        for ( int i = 0; i < menu.size(); i++ ) {
            menu.getItem(i).setIntent(intent);
        }

        // Item 0 toggles notification: while notify is set it shows the "on" icon and the
        // deactivate title, and the reverse otherwise. Item 1's icon switches between refresh and
        // search in the same way.
        menu.getItem(0).setIcon(criteria.isNotify() ? R.drawable.baseline_toggle_on_24 : R.drawable.baseline_toggle_off_24);
        menu.getItem(0).setTitle(criteria.isNotify() ? R.string.notificationDeactivate : R.string.notificationActivate);
        menu.getItem(1).setIcon(criteria.isNotify() ? R.drawable.baseline_refresh_24 : R.drawable.baseline_search_24);

        // showSuggestions must not be null. When it is false, the fourth item (suggestions) is hidden.
        if ( !showSuggestions ) {
            menu.getItem(3).setVisible(false);
        }

        return true;
    }

    interface ActionHandler {

        boolean onMenuItemSelected( MenuItem item, SearchCriteria criteria );
    }
}
