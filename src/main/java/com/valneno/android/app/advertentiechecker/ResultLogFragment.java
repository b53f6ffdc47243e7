/*
 * Lists every stored search-result log entry, two lines per row, through HistoryAdapter. The
 * repository is fetched in onCreate, which runs before onActivityCreated, so it is set when the
 * list is loaded. The list is read once per activity creation and is not refreshed afterwards.
 */
package com.valneno.android.app.advertentiechecker;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.valneno.android.app.advertentiechecker.model.ResultLog;
import com.valneno.android.app.advertentiechecker.db.AdRepository;

import java.util.List;

public class ResultLogFragment extends ListFragment {
    private AdRepository repository = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<ResultLog> results = repository.getAllSearchResults();
        setListAdapter(new HistoryAdapter(getActivity(), android.R.layout.simple_list_item_2, results));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = AdRepository.getInstance(getContext());
    }
}
