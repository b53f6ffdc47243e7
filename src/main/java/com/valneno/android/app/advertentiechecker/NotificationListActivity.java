/*
 * Shows the unread ads for one search criteria, given in the searchCriteriaId extra. initViews
 * starts a worker thread that fetches the unread ads into the shared ads field, marks them read
 * and sends message 1. The handler then closes the progress dialog and rebuilds the list and
 * title. The ads field is saved in and restored from instance state, so the list survives
 * recreation even though the ads are already marked read.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valneno.android.app.advertentiechecker.model.Ad;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class NotificationListActivity extends AdListBaseActivity {
	private List<Ad> ads = null;
	private ProgressDialog progressDialog = null;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The dismiss is skipped once the activity is finishing.
			if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (msg != null && msg.what == 1) {
				findRecyclerView();
			}
		}
	};

	private void loadNotifications(final int criteriaId) {
		progressDialog = ProgressDialog.show(this, getText(R.string.retrieveAds), getText(R.string.pleaseWait), true, true);

		Thread thread = new Thread() {
			public void run() {
				try {
					// When nothing is unread, ads keeps its current value: null on a fresh start,
					// or the list restored from saved state.
					if (getStore().hasUnreadAds(criteriaId)) {
						ads = getStore().getUnreadAdsForCriteria(criteriaId);
						// The ads are marked read only after they have been fetched, so a later
						// load for the same criteria finds nothing unread.
						getStore().markAdsRead(criteriaId);
					}
					// The message is sent whether or not new ads were found, so the dialog always
					// closes after a successful store call.
					handler.sendEmptyMessage(1);
				} catch (Exception ex) {
					progressDialog.dismiss();
				}
			}
		};
		thread.start();
	}

	private void setGridLayout() {
		GridLayoutManager layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.column_number));
		getRecyclerView().setLayoutManager(layoutManager);
	}

	private void setLinearLayout() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		getRecyclerView().setLayoutManager(layoutManager);
	}

	@Override
	protected void findRecyclerView() {
		super.findRecyclerView();
		getRecyclerView().setAdapter(createAdapter(this.ads != null ? this.ads : new ArrayList<Ad>()));
		switch (getViewMode()) {
			case LIST:
				setLinearLayout();
				break;
			case GRID:
				setGridLayout();
				break;
		}
		updateTitle();
	}

	protected void updateTitle() {
		setTitle(MessageFormat.format(getString(R.string.notificationSearchCriteria), getRecyclerView().getAdapter().getItemCount()));
	}

	@Override
	protected void refreshAds() {
		findRecyclerView();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		ads = (ArrayList<Ad>) savedInstanceState.getSerializable("adList");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The list is saved because a reload after recreation would find no unread ads for this
		// criteria.
		outState.putSerializable("adList", (ArrayList<Ad>) this.ads);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected List<Ad> getAds() {
		return ads;
	}

	@Override
	protected void initViews() {
		super.initViews();
		if (getIntent() != null) {
			// Without the extra the id is -1, and that id is passed to the store as it is.
			loadNotifications(getIntent().getIntExtra("searchCriteriaId", -1));
		}
	}
}
