/*
 * Base screen for editing a search criteria held by a SearchCriteriaFragment in the detail
 * container, driven by the options menu. Up navigates to the parent, and search opens
 * AdListActivity with the current criteria. Save checks the price range, asks for a name, stores
 * the criteria and hands it to the subclass through onCriteriaSaved. onCreate must run before
 * saving, since it is where the repository is fetched.
 */
package com.valneno.android.app.advertentiechecker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.valneno.android.app.advertentiechecker.db.AdRepository;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;
import com.valneno.android.app.advertentiechecker.util.NumberUtils;

public abstract class SearchCriteriaActivity extends AppCompatActivity {

	private AdRepository store = null;

	private SearchCriteria getCriteria() {
		// Assumes the container holds a SearchCriteriaFragment, whose getCriteria rebuilds the
		// criteria from the form on every call.
		SearchCriteriaFragment f = (SearchCriteriaFragment) getSupportFragmentManager().findFragmentById(R.id.searchcriteria_detail_container);
		return f.getCriteria();
	}

	private void saveCriteria() {
		SearchCriteria criteria = getCriteria();

		// Turns a null contains text into "" before showNameDialog may use it as the default name.
		if ( TextUtils.isEmpty(criteria.getContains()) ) {
			criteria.setContains("");
		}

		// Max comes first in this call; when the pair is rejected, only a toast is shown and
		// nothing is named or saved.
		if ( !NumberUtils.isValidRange(criteria.getMaxPrice(), criteria.getMinPrice()) ) {
			Toast.makeText(this, getText(R.string.invalidPrice), Toast.LENGTH_LONG).show();
		} else {
			showNameDialog(criteria);
		}
	}

	private void showNameDialog( SearchCriteria criteria ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final EditText nameInput = (EditText) this.getLayoutInflater().inflate(R.layout.name, null);
		// Prefills the existing name, or the contains text for a criteria that has no name yet.
		nameInput.setText((!TextUtils.isEmpty(criteria.getName()) ? criteria.getName() : criteria.getContains()));
		builder.setView(nameInput);
	    builder.setTitle(R.string.nameTitle);

	    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick( DialogInterface dialog, int which ) {
	            String name = nameInput.getText().toString().trim();
	            persistCriteria(name, criteria);
				// The subclass is told only after persistCriteria, so by then a new criteria
				// already carries its database id; cancelling skips both calls.
				onCriteriaSaved(criteria);
	        }
	    });
		
	    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick( DialogInterface dialog, int which ) {	            
	        }
	    });
	 
	   builder.create().show();
	 } 

	private void persistCriteria(String name, SearchCriteria criteria) {
		criteria.setName(name);

		// A null id means the criteria was never stored. The id returned by the insert is kept, so
		// a later save of the same object updates it instead of inserting again.
		if (criteria.getId() == null) {
			criteria.setId(getStore().insertSearchCriteria(criteria));
		} else {
			getStore().updateSearchCriteria(criteria);

			// On update, a criteria with notifications on has its schedule refreshed through
			// UPDATE, so changed settings such as the update frequency take effect.
			if(criteria.isNotify()) {
				AdNotificationScheduler scheduler = new AdNotificationScheduler();
				scheduler.applyAction(this, criteria, AdNotificationScheduler.ScheduleAction.UPDATE);
			}
		}

	}

	protected AdRepository getStore() {
		return store;
	}

	protected abstract void onCriteriaSaved(SearchCriteria criteria);

    protected void openAdList() {
		Intent intent = new Intent(this, AdListActivity.class);
		SearchCriteria criteria = getCriteria();

        if ( criteria != null ) {
            intent.putExtra("searchCriteria", criteria);
        }

        startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		store = AdRepository.getInstance(this);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				break;
			case R.id.search:
				openAdList();
				break;
			case R.id.saveSearchCriteria:
				saveCriteria();
				break;
			default:
				// Unhandled items return false, so they are not reported as consumed.
				return false;
		}

		return true;
	}

}
