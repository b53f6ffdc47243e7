/*
 * Shows the user's favorite ads in a list or grid. initViews calls loadAds, which shows a progress
 * dialog and reads the favorites on a worker thread into the shared ads field. The worker then
 * sends message 1 to the handler, which closes the dialog and calls findRecyclerView.
 * findRecyclerView binds the adapter, picks a layout from the view mode and writes the count into
 * the title.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valneno.android.app.advertentiechecker.model.Ad;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Favorites Activity
 */
public class FavoritesAdListActivity extends AdListBaseActivity {
	private List<Ad> ads = null;
	private ProgressDialog progressDialog = null;

	/**
	 * new Handler() binds to the looper of the thread that creates the activity, so
	 * findRecyclerView runs there and not on the worker thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (msg != null && msg.what == 1) {
				findRecyclerView();
			}
		}
	};

	private void loadAds() {
		progressDialog = ProgressDialog.show(this, getText(R.string.retrieveAds), getText(R.string.pleaseWait), true, true);

		Thread thread = new Thread() {
			public void run() {
				try {
					ads = getStore().getFavoriteAds();
					// 1 is the only message code that handleMessage treats as loaded.
					handler.sendEmptyMessage(1);
				} catch (Exception ex) {
					// On failure no message is sent, so the list and title stay as they were
					// before the load.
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
		// While ads is still null (during loading or after a failed load), the adapter gets an
		// empty list and the title shows a count of 0.
		getRecyclerView().setAdapter(createAdapter(this.ads != null ? this.ads : new ArrayList<Ad>()));
		// Any other view mode keeps whatever layout manager is already set.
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
		// The adapter's item count is passed as MessageFormat argument 0, so this must run after
		// setAdapter.
		setTitle(MessageFormat.format(getString(R.string.favoritesTitle), getRecyclerView().getAdapter().getItemCount()));
	}

	@Override
	protected void refreshAds() {
		findRecyclerView();
	}

	@Override
	protected List<Ad> getAds() {
		return ads;
	}

	@Override
	protected void initViews() {
		super.initViews();
		loadAds();
	}
}
