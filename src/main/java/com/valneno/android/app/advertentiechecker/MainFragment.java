/*
 * Shows the most recent stored ads as a horizontal strip of cards and rebuilds it whenever a
 * search finishes. onCreate fetches the repository and registers with SearchCriteriaRegistry, and
 * onCreateView keeps the inflated root. onActivityCreated takes the host activity as the
 * ad-selection listener and fills the strip, and onDestroy unregisters. Finished searches arrive
 * on a background thread, so onCheckFinished posts the rebuild to the UI thread. Each rebuild
 * clears the strip and inflates one card per ad, wiring taps to the listener or to opening the ad,
 * and long presses to the activity's context menu.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;
import com.valneno.android.app.advertentiechecker.util.MarktplaatsIntents;
import com.valneno.android.app.advertentiechecker.util.PriceFormatter;
import com.valneno.android.app.advertentiechecker.util.SearchDefaults;
import com.valneno.android.app.advertentiechecker.db.AdRepository;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MainFragment extends Fragment implements SearchCriteriaRegistry.Listener {

    private View rootView = null;

    /**
     * The host activity must implement this; onActivityCreated casts the activity to it and image
     * taps call it.
     */
    interface OnAdSelectedListener {
        public void onAdSelected(Ad ad);
    }

    private OnAdSelectedListener listener = null;

    private AdRepository repository = null;
    private final PriceFormatter formatter = new PriceFormatter();

    /**
     * Prefixes the highestBid label to the bid text, or to "-" when the bid is null or equals the
     * fixed no-bids message; for a bid "25" the result is the label followed by "25".
     */
    private String formatBid(Ad ad) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(getString(R.string.highestBid));
        if (ad.getHighestBid() != null && !ad.getHighestBid().equals("Geen biedingen geplaatst.")) {
            buffer.append(ad.getHighestBid());
        } else {
            buffer.append("-");
        }
        return buffer.toString();
    }

    private void openAd(Ad ad) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // When the openAdInApp preference is true the ad goes to an app chooser through shareAd;
        // otherwise AdDetailActivity opens with the ad passed as an extra.
        boolean openInApp = preferences.getBoolean("openAdInApp", SearchDefaults.searchTitleDefault);
        if (openInApp) {
            shareAd(ad);
        } else {
            Intent intent = new Intent(getActivity(), AdDetailActivity.class);
            intent.putExtra("ad", ad);
            startActivity(intent);
        }
    }

    private void shareAd(Ad ad) {
        Intent intent = MarktplaatsIntents.buildViewIntent(ad);
        Intent share = Intent.createChooser(intent, getString(R.string.app_name));
        startActivity(share);
    }

    private void populateGallery(View root) {
        final LinearLayout gallery = root.findViewById(R.id.id_gallery);
        // Clearing first lets this method be called repeatedly without stacking duplicate cards.
        gallery.removeAllViews();

        List<Ad> ads = repository.getRecentAds();
        if (ads != null && !ads.isEmpty()) {
            // Only ever set visible here; nothing in this method hides it again. The view itself
            // is shown again too, as it was hidden while there were no ads yet.
            root.setVisibility(View.VISIBLE);
            root.findViewById(R.id.quickViewText).setVisibility(View.VISIBLE);
            for (int i = 0; i < ads.size(); i++) {
                final Ad ad = ads.get(i);

                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_gallery_image_main, gallery, false);

                ImageView image = view.findViewById(R.id.image);
                ImageView favorite = view.findViewById(R.id.favorite);
                ImageView tracking = view.findViewById(R.id.tracking);
                TextView place = view.findViewById(R.id.place);
                TextView price = view.findViewById(R.id.price);
                TextView title = view.findViewById(R.id.title);

                Picasso.get().load(ad.getImageUrl()).placeholder(R.drawable.noimage).transform(new RoundedCornerTransform()).into(image);
                // The ad rides on the view's tag; the long-press handlers set it again before
                // opening the context menu.
                image.setTag(ad);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdSelected(ad);
                    }
                });
                image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        v.setTag(ad);
                        // getActivity returns null once the fragment is detached, so the menu is
                        // opened only while attached.
                        if (getActivity() != null) {
                            getActivity().registerForContextMenu(v);
                            getActivity().openContextMenu(v);
                        }
                        return true;
                    }
                });
                // Cards are newly inflated on every rebuild, so only the visible case needs
                // setting; otherwise the layout's own visibility stays.
                if (ad.isFavorite()) {
                    favorite.setVisibility(View.VISIBLE);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAd(ad);
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        v.setTag(ad);
                        if (getActivity() != null) {
                            getActivity().registerForContextMenu(v);
                            getActivity().openContextMenu(v);
                        }
                        return true;
                    }
                });
                place.setText(ad.getPlace());

                // Tracked ads show the bid text and the tracking icon; other ads show the
                // formatted price, and INVISIBLE hides the icon but keeps its space in the layout.
                if (ad.isTracked()) {
                    price.setText(formatBid(ad));
                    tracking.setVisibility(View.VISIBLE);
                } else {
                    price.setText(formatter.formatPrice(ad.getPrice()));
                    tracking.setVisibility(View.INVISIBLE);
                }
                title.setText(ad.getTitle());
                gallery.addView(view);
            }
        } else {
            // With a null or empty list the whole root is removed from layout, and a later call
            // with ads makes it visible again.
            root.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckFinished(int newAdCount, SearchCriteria searchCriteria) {
        Activity activity = getActivity();
        // Skipped when the fragment has no activity or the activity is finishing, since there is
        // then nothing to post the rebuild to.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread, because the view may not exist yet when the
                    // post runs.
                    if (rootView != null) {
                        populateGallery(rootView);
                    }
                }
            });
        }
    }

    public void refreshGallery() {
        if (rootView != null) {
            populateGallery(rootView);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host that does not implement OnAdSelectedListener makes this cast throw
        // ClassCastException.
        listener = (OnAdSelectedListener) getActivity();

        if (rootView != null) {
            populateGallery(rootView);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = AdRepository.getInstance(getContext());
        // The registry is static, so the matching removeListener in onDestroy is what lets go of
        // this fragment.
        SearchCriteriaRegistry.addListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_content_main, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        SearchCriteriaRegistry.removeListener(this);
        super.onDestroy();
    }
}
