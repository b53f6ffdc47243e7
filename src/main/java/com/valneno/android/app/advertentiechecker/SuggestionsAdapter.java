/*
 * Feeds product search results to a RecyclerView grid. Each cell from suggestion_grid_content
 * shows the price of the first offer, the title and a Picasso-loaded image. Tapping the image
 * opens the product's first URL, wrapped in a partner redirect link, in whatever app handles
 * ACTION_VIEW. The adapter copies the list given at construction, so later changes to the caller's
 * list do not reach the grid.
 */
package com.valneno.android.app.advertentiechecker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valneno.android.app.advertentiechecker.bol.MediaEntry;
import com.valneno.android.app.advertentiechecker.bol.Offer;
import com.valneno.android.app.advertentiechecker.bol.Product;
import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SuggestionsAdapter  extends RecyclerView.Adapter<SuggestionsAdapter.SuggestionViewHolder> {


    /**
     * Filled only in the constructor and never changed afterwards, so getItemCount stays fixed for
     * the adapter's lifetime.
     */
    private final List<Product> products = new ArrayList<>();
    private Context context;

    public SuggestionsAdapter(Context context, List<Product> items) {
        this.context = context;
        products.addAll(items);
    }

    private String imageUrl(final Product product) {
        String imgUrl = null;
        if (product.getImages() != null && !product.getImages().isEmpty()) {
            // The last image is used; for example, of three entries the one at index 2. With no
            // images the URL stays null, and Picasso then just shows the placeholder.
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
                // Uses the first offer only, with two decimals in the default locale. A price of
                // 12.5 shows as "€ 12,50" where the comma is the decimal mark, and as "€ 12.50"
                // otherwise. No offers gives null, which leaves the text empty.
                price = String.format(Locale.getDefault(), "\u20AC %.2f", firstOffer.getPrice());
            }
        }
        return price;
    }


    private void bindImage(ImageView img, final Product product) {
        // Each bind installs a new click listener, so a recycled holder always opens the product
        // it currently shows.
        Picasso.get().load(imageUrl(product)).placeholder(R.drawable.noimage).into(img);
        img.setBackgroundResource(R.color.colorGalleryBackground);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects at least one URL on the product; an empty or null list throws when the
                // image is tapped.
                String productUrl = product.getUrls().get(0).getValue();
                // MessageFormat puts the product URL in place of {0} and the product id in place
                // of {1}.
                String bolRedirectUrl = MessageFormat.format("http://partnerprogramma.bol.com/click/click?p=1&t=url&s=PARTNER_SITE_ID&url={0}&f=API&subid={1}&name=AdvertentieCheckerPro", productUrl, product.getId());

                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bolRedirectUrl));
                context.startActivity(urlIntent);
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionViewHolder holder, int position) {
        Product product = this.products.get(position);
        holder.info.setText(formatPrice(product));
        holder.titleView.setText(product.getTitle());
        bindImage(holder.thumbnail, product);
    }

    @NonNull
    @Override
    public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_grid_content, parent, false);
        return new SuggestionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Looks up its views once per created cell, so onBindViewHolder only sets content.
     */
    public class SuggestionViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        View itemLayout;
        TextView info;
        TextView titleView;

        public SuggestionViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            itemLayout = view.findViewById(R.id.itemLayout);
            info = view.findViewById(R.id.info);
            titleView = view.findViewById(R.id.title);
        }
    }
}
