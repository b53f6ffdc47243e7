/*
 * Shows a list of ads in a RecyclerView and keeps them in a SortedList. The SortedList callback
 * orders the items and passes every insert, remove, move and change straight to the adapter's
 * notify methods. Both constructors end in init, which loads the first items, takes the activity
 * as click listener when it implements ItemClickListener, and fetches the AdRepository. On each
 * bind, bindItem merges the favorite and bid flags saved in the repository into the shown ad and
 * fills the row. onViewRecycled hides the two flag icons again before a row is reused.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.valneno.android.app.advertentiechecker.db.AdRepository;
import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.SortOrder;
import com.valneno.android.app.advertentiechecker.model.ViewMode;
import com.valneno.android.app.advertentiechecker.util.PriceFormatter;
import com.squareup.picasso.Picasso;

import java.util.Comparator;
import java.util.List;

/**
 * Adapter over a SortedList of ads; subclasses supply only the row layout through getLayoutResId.
 * Instances come from the factory methods create and createSorted.
 */
public abstract class AdAdapter extends RecyclerView.Adapter<AdAdapter.AdViewHolder> {


    private Activity activity = null;
    private AdRepository store = null;
    private ItemClickListener clickListener = null;

    /**
     * With no comparator, compare returns 0 for every pair, so no content-based order is applied;
     * sortOrder only matters once a comparator is set.
     */
    private Comparator<Ad> comparator = null;
    private SortOrder sortOrder = SortOrder.NONE;

    private PriceFormatter priceFormatter = new PriceFormatter();

    private final SortedList<Ad> items = new SortedList<>(Ad.class, new SortedList.Callback<Ad>() {

        @Override
        public int compare( Ad ad1, Ad ad2 ) {

            if ( comparator == null ) {
                return 0;
            }

            // Only ASCENDING keeps the comparator's order; any other value, NONE included, swaps
            // the arguments and so reverses it. Example: comparing by price, ads priced 10 and 20
            // give a negative result when ascending, so 10 comes first, and a positive result
            // otherwise, so 20 comes first.
            return sortOrder.equals(SortOrder.ASCENDING) ? comparator.compare(ad1, ad2) : comparator.compare(ad2, ad1);
        }

        @Override
        public boolean areContentsTheSame( Ad oldItem, Ad newItem ) {
            // Decides whether a row must be rebound after an item is replaced, and relies on
            // Ad.equals for that.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame( Ad item1, Ad item2 ) {
            // Identity is the ad id, not the object, so a freshly fetched copy of an ad counts as
            // the same item.
            return item1.getId().equals(item2.getId());
        }

        @Override
        public void onInserted( int position, int count ) {
            notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved( int position, int count ) {
            notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved( int fromPosition, int toPosition ) {
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onChanged( int position, int count ) {
            notifyItemRangeChanged(position, count);
        }

    });

    public AdAdapter( Activity activity, List<Ad> items ) {
        init(activity, items);
    }

    public AdAdapter( Activity activity, List<Ad> items, Comparator<Ad> comparator, SortOrder sortOrder ) {
        // comparator and sortOrder must be set before init, because init adds the items and
        // SortedList calls compare during that insert.
        this.comparator = comparator;
        this.sortOrder = sortOrder;
        init(activity, items);
    }

    private void bindItem( @NonNull AdAdapter.AdViewHolder holder, int position ) {
        final Ad ad = items.get(position);

        // The repository is read on every bind, so a favorite or bid saved elsewhere shows up once
        // the row is rebound.
        if ( store.adExists(ad) ) {
            Ad storedAd = store.getAd(ad.getId());

            if ( storedAd.isFavorite() ) {
                // The flag is set on the ad object itself, so the click and long-click listeners
                // below, which receive this same ad, see it too.
                ad.setFavorite(storedAd.isFavorite());
                holder.favoriteIcon.setVisibility(View.VISIBLE);
            }

            if ( storedAd.hasBid() ) {
                // Copying the stored bid flag onto the ad before formatInfo runs makes the info
                // text show the highest bid instead of the asking price.
                ad.setBid(storedAd.hasBid());
                holder.trackingIcon.setVisibility(View.VISIBLE);
            }
        }

        holder.infoText.setText(formatInfo(ad));
        holder.titleText.setText(ad.getTitle());
        // Picasso shows the noimage drawable until the thumbnail has loaded.
        Picasso.get().load(ad.getImageUrl()).placeholder(R.drawable.noimage).into(holder.thumbnail);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if ( clickListener != null ) {
                    clickListener.onItemClick(ad);
                }
            }
        });

        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick( View view ) {
                // The activity must implement ActionModeCallback.ActionListener, or this cast
                // throws ClassCastException on a long press.
                final ActionModeCallback cb = new ActionModeCallback((ActionModeCallback.ActionListener) activity, ad);
                activity.startActionMode(cb);
                return true;
            }
        });

    }

    /**
     * Builds "price | location | posted date". For an ad with a bid, the price part is the
     * highestBid label followed by bidText. A missing posted date becomes "-", so an ad with no
     * date gives "<price> | <location> | -".
     */
    private String formatInfo( Ad ad ) {
        StringBuilder info = new StringBuilder();
        String price;

        if ( ad.hasBid() ) {
            info.append(activity.getString(R.string.highestBid));
            price = bidText(ad);
        } else {
            price = priceFormatter.formatPrice(ad.getPrice());
        }

        info.append(price).append(" | ").append(ad.getLocation()).append(" | ").append(ad.getPostedDate() == null ? "-" : ad.getPostedDate());

        return info.toString();
    }

    private String bidText( Ad ad ) {
        // A null highest bid and that fixed no-bids text both show as "-".
        return (ad.getHighestBid() == null || ad.getHighestBid().equals("Geen biedingen geplaatst.")) ? "-" : ad.getHighestBid();
    }

    public static AdAdapter create( Activity activity, List<Ad> items, ViewMode viewMode ) {
        return AdapterFactory.create(viewMode, activity, items);
    }

    public static AdAdapter createSorted( Activity activity, List<Ad> items, Comparator<Ad> comparator, SortOrder sortOrder, ViewMode viewMode ) {
        return AdapterFactory.createSorted(viewMode, activity, items, comparator, sortOrder);
    }

    private void init( Activity activity, List<Ad> items ) {

        // A null or empty list leaves the SortedList empty.
        if ( items != null && !items.isEmpty() ) {
            this.items.addAll(items);
        }

        this.activity = activity;
        if ( activity instanceof ItemClickListener ) {
            clickListener = (ItemClickListener) activity;
        }

        store = AdRepository.getInstance(activity);
    }

    public void addItems( List<Ad> items ) {

        if ( items != null ) {
            this.items.addAll(items);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected abstract int getLayoutResId();

    @Override
    public void onBindViewHolder( @NonNull AdViewHolder holder, int position ) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public AdViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(), parent, false);
        return new AdViewHolder(view);
    }

    @Override
    public void onViewRecycled( @NonNull AdViewHolder holder ) {
        // bindItem only ever makes these icons visible, so they must be hidden here or a reused
        // row would show a previous ad's flags.
        holder.favoriteIcon.setVisibility(View.INVISIBLE);
        holder.trackingIcon.setVisibility(View.INVISIBLE);
        super.onViewRecycled(holder);
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView favoriteIcon = null;
        ImageView trackingIcon = null;
        TextView infoText = null;
        LinearLayout itemLayout = null;
        TextView titleText = null;
        ImageView thumbnail = null;


        /**
         * Views are looked up once per holder; the layout from getLayoutResId must contain all six
         * ids, or the matching field stays null.
         */
        AdViewHolder( View itemView ) {
            super(itemView);
            favoriteIcon = itemView.findViewById(R.id.favorite);
            infoText = itemView.findViewById(R.id.info);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            titleText = itemView.findViewById(R.id.title);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            trackingIcon = itemView.findViewById(R.id.tracking);
        }
    }

    interface ItemClickListener {

        void onItemClick( Ad ad );
    }
}
