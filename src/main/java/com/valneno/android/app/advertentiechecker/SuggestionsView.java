/*
 * An abstract view that, each time it draws, refills the suggestionsLayout container in its root
 * view with a gallery of products found by a search. Subclasses choose the stored SearchCriteria
 * id and the gallery and item layouts. loadSuggestions reads that criteria from the repository,
 * falls back to a random search when the entry is missing or has no query, strips the query's
 * characters, and runs it through SearchApiExecutor. The listener then builds one item per
 * product, or hides the container when results are null. The "showSuggestions" preference, on by
 * default, decides between loading and hiding.
 */
package com.valneno.android.app.advertentiechecker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneno.android.app.advertentiechecker.model.SearchCriteria;
import com.valneno.android.app.advertentiechecker.util.RandomSearchFactory;
import com.valneno.android.app.advertentiechecker.bol.MediaEntry;
import com.valneno.android.app.advertentiechecker.bol.Offer;
import com.valneno.android.app.advertentiechecker.bol.Product;
import com.valneno.android.app.advertentiechecker.bol.SearchApiExecutor;
import com.valneno.android.app.advertentiechecker.bol.SearchResults;
import com.valneno.android.app.advertentiechecker.db.AdRepository;
import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

public abstract class SuggestionsView extends View {
    public SuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The repository is obtained here, so every subclass must pass through this constructor
        // for loadSuggestions to work.
        this.database = AdRepository.getInstance(context);
    }

    private AdRepository database;

    /**
     * The id is looked up through getSearchCriteria; an absent entry or one without a query
     * triggers the random fallback.
     */
    protected abstract int getSearchCriteriaId();
    protected abstract int getGalleryLayoutId();
    protected abstract int getItemLayoutId();

    private String imageUrl(final Product product) {
        String imgUrl = null;
        if (product.getImages() != null && !product.getImages().isEmpty()) {
            // Takes the last image, or leaves null when there are none; Picasso then shows only
            // the placeholder.
            MediaEntry mediaEntry = product.getImages().get(product.getImages().size() - 1);
            imgUrl = mediaEntry.getUrl();
        }
        return imgUrl;
    }

    private String formatPrice(final Product product) {
        String price = null;

        if (product.getOfferData() != null && product.getOfferData().getOffers() != null) {
            List<Offer> offers = product.getOfferData().getOffers();
            if (!offers.isEmpty()) {
                Offer firstOffer = offers.get(0);
                // Prices the first offer with two decimals in the default locale; no offers leaves
                // the price text empty.
                price = String.format(Locale.getDefault(), "\u20AC %.2f", firstOffer.getPrice());
            }
        }
        return price;
    }

    private void showGallery(RelativeLayout container, SearchResults results) {
        // Inflated without attaching and added to the container only after all items are built.
        // The gallery layout must contain a LinearLayout with id id_gallery.
        LinearLayout galleryLayout = (LinearLayout) getLayoutInflater().inflate(getGalleryLayoutId(), container, false);
        LinearLayout gallery = galleryLayout.findViewById(R.id.id_gallery);

        final List<Product> products = results.getProducts();
        // Null or empty products still add the empty gallery to the container.
        if (products != null && !products.isEmpty()) {
            for (int idx = 0; idx < products.size(); idx++) {
                Product product = products.get(idx);
                // Each item layout must provide views with ids image, price and title.
                View item = getLayoutInflater().inflate(getItemLayoutId(), gallery, false);
                ImageView image = item.findViewById(R.id.image);
                TextView price = item.findViewById(R.id.price);
                TextView title = item.findViewById(R.id.title);
                bindImage(image, product);
                price.setText(formatPrice(product));
                title.setText(product.getTitle());
                gallery.addView(item);
            }
        }

        container.addView(galleryLayout);

    }

    private void bindImage(ImageView img, final Product product) {
        Picasso.get().load(imageUrl(product)).placeholder(R.drawable.noimage).into(img);
        img.setBackgroundResource(R.color.colorGalleryBackground);
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A product without URLs throws here when its image is tapped.
                String productUrl = product.getUrls().get(0).getValue();
                String bolRedirectUrl = MessageFormat.format("http://partnerprogramma.bol.com/click/click?p=1&t=url&s=PARTNER_SITE_ID&url={0}&f=API&subid={1}&name=AdvertentieCheckerPro", productUrl, product.getId());

                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bolRedirectUrl));
                getContext().startActivity(urlIntent);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing preference counts as true.
        if (prefs.getBoolean("showSuggestions", true)) {
            // Uses the root view, so suggestionsLayout is found anywhere in this window's
            // hierarchy, not only inside this view.
            loadSuggestions(getRootView());
        } else {
            getRootView().findViewById(R.id.suggestionsLayout).setVisibility(GONE);
        }
    }

    private void loadSuggestions(View view) {
        SearchCriteria defaultSearchCriteria = database.getSearchCriteria(getSearchCriteriaId());
        if(defaultSearchCriteria == null || defaultSearchCriteria.getQuery() == null){
            // Covers both a missing row and a row whose query is null, so the query read below is
            // not null unless the random search returns one.
            defaultSearchCriteria = new RandomSearchFactory().createRandomSearch();
        }
        final RelativeLayout suggestionsLayout = view.findViewById(R.id.suggestionsLayout);
        // Cleared first so the new gallery replaces the previous one instead of stacking on each
        // draw.
        suggestionsLayout.removeAllViews();
        // The query is stripped before it is sent; for example "café & co." becomes "caf  co."
        // with both spaces kept.
        new SearchApiExecutor(new SearchApiExecutor.SearchApiExecutorListener(){

            @Override
            public void onSearchResults(SearchResults results) {
                // Null results hide the container, while results with no products still add an
                // empty gallery.
                if(results != null){
                    showGallery(suggestionsLayout, results);
                } else {
                    suggestionsLayout.setVisibility(GONE);
                }
            }
        // Only letters, digits, spaces and + - _ . are passed to the search
        }).execute(defaultSearchCriteria.getQuery().replaceAll("[^a-zA-Z0-9 \\+\\-\\_\\.]", ""));

    }

    private LayoutInflater getLayoutInflater() {
        // A fresh inflater from this view's context on every call.
        return LayoutInflater.from(getContext());
    }
}
