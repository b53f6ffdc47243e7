/*
 * Maps a sort field to a new ad comparator: DATE gives DateComparator and PRICE gives
 * PriceComparator.
 */
package com.valneno.android.app.advertentiechecker;

import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.DateComparator;
import com.valneno.android.app.advertentiechecker.model.PriceComparator;
import com.valneno.android.app.advertentiechecker.model.SortField;

import java.util.Comparator;

public final class ComparatorFactory {

	public static Comparator<Ad> create(SortField field) {
		Comparator<Ad> result = null;
		// A null field throws NullPointerException; a field without a case returns null.
		switch (field) {
		case DATE:
			result = new DateComparator();
			break;
		case PRICE:
			result = new PriceComparator();
			break;
		}
		return result;
	}
}
