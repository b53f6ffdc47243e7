/*
 * Shows ResultLog entries as two-line rows on a white background: the logged title in black, then
 * the timestamp and result joined by " | " in gray.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valneno.android.app.advertentiechecker.model.ResultLog;

import java.util.List;

public class HistoryAdapter extends ArrayAdapter<ResultLog> {

    public HistoryAdapter(Context context, int resource, List<ResultLog> objects) {
        super(context, resource, objects);
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        int layoutId = android.R.layout.simple_list_item_2;
        // The cast needs the adapter's context to be an Activity; any other Context throws
        // ClassCastException. Rows always use the platform two-line layout, not the resource given
        // to the constructor.
        View view = ((Activity) getContext()).getLayoutInflater().inflate(layoutId, parent, false);
        ResultLog log = getItem(position);

        TextView line1 = view.findViewById(android.R.id.text1);
        line1.setBackgroundColor(Color.WHITE);
        line1.setTextColor(Color.BLACK);
        // For example, a bid check whose bid changed shows its ad title here and "<timestamp> | 1"
        // below.
        line1.setText(log.getTitle());

        TextView line2 = view.findViewById(android.R.id.text2);
        line2.setBackgroundColor(Color.WHITE);
        line2.setTextColor(Color.GRAY);
        // A search logs its number of new ads; a bid check logs 1 when the bid changed and 0 otherwise.
        line2.setText(log.getTimestamp() + " | " + log.getResult());
        return view;
    }
}
