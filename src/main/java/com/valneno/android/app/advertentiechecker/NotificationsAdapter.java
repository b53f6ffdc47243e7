/*
 * RecyclerView adapter for a mixed list of job items, each naming either an ad or a search
 * criteria by id. It holds only the JobItem references; onBindViewHolder looks up the full entity
 * in AdRepository on every bind and fills one shared row layout. Taps go to the activity when it
 * implements ItemListener. Long presses start an action mode whose callback is the activity
 * itself. addItems and clearItems change the list without notifying the RecyclerView, so the
 * caller must do that.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.JobItem;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;
import com.valneno.android.app.advertentiechecker.util.SearchDefaults;
import com.valneno.android.app.advertentiechecker.db.AdRepository;
import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    /**
     * The constructor and addItems copy entries into this list, so later changes to the caller's
     * list do not show here.
     */
    private final List<JobItem> items = new ArrayList<>();

    private Activity activity;
    /**
     * Stays null when the activity does not implement ItemListener. Tap handlers then do nothing.
     */
    private ItemListener listener = null;
    private AdRepository store;

    /**
     * Both item types use the same layout, so the thumbnail view serves two roles: it shows a
     * Picasso image for ads and a background icon for criteria.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView favoriteIcon;
        ImageView thumbnailView;
        ImageView trackingIcon;
        View itemLayout;
        TextView infoView;
        TextView titleView;

        ViewHolder(View view) {
            super(view);
            favoriteIcon = view.findViewById(R.id.favorite);
            thumbnailView = view.findViewById(R.id.thumbnail);
            trackingIcon = view.findViewById(R.id.tracking);
            itemLayout = view.findViewById(R.id.itemLayout);
            infoView = view.findViewById(R.id.info);
            titleView = view.findViewById(R.id.title);
        }

    }

    public NotificationsAdapter(Activity activity, List<JobItem> items) {
        this.activity = activity;
        this.items.addAll(items);
        if (activity instanceof ItemListener) {
            this.listener = (ItemListener) activity;
        }
        this.store = AdRepository.getInstance(activity);
    }

    /**
     * The ad is read from the store by id at bind time. Picasso shows the noimage placeholder
     * until the image URL loads.
     */
    private void bindAd(Integer id, NotificationsAdapter.ViewHolder holder) {
        final Ad ad = store.getAd(id);

        Picasso.get()
                .load(ad.getImageUrl())
                .placeholder(R.drawable.noimage)
                .into(holder.thumbnailView);

        fillAdText(holder, ad);

        setAdClickListeners(holder, ad);
    }

    /**
     * Both branches set the icon and the typeface, so a holder reused from a notifying row does
     * not keep the bold title.
     */
    private void bindSearchCriteria(Integer id, NotificationsAdapter.ViewHolder holder) {
        final SearchCriteria criteria = store.getSearchCriteria(id);

        // The unread count is narrowed to int for the title text.
        long unreadItems = store.countUnreadAds(criteria.getId());

        if (criteria.isNotifying()) {
            holder.thumbnailView.setBackgroundResource(R.drawable.notification_enabled48x48);
            holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            holder.thumbnailView.setBackgroundResource(R.drawable.notification_disabled48x48);
            holder.titleView.setTypeface(Typeface.DEFAULT);
        }
        fillSearchCriteriaText(holder, criteria, (int) unreadItems);

        setSearchCriteriaClickListeners(holder, criteria);
    }

    /**
     * Listeners are replaced on every bind, dropping those of the holder's previous ad. A long
     * press starts action mode even without an ItemListener. It casts the activity to
     * ActionModeCallback.ActionListener, so the activity must implement that interface or a
     * ClassCastException is thrown.
     */
    private void setAdClickListeners(NotificationsAdapter.ViewHolder holder, final Ad ad) {
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onThumbnailClicked(ad);
                }
            }
        });
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            }
        });
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActionModeCallback actionModeCallback = new ActionModeCallback((ActionModeCallback.ActionListener) activity, ad);
                activity.startActionMode(actionModeCallback);
                return true;
            }
        });
    }

    /**
     * The showSuggestions preference, defaulting to SearchDefaults.defaultTrue, is read once per
     * bind and captured. A changed setting therefore reaches only rows bound afterwards. A long
     * press casts the activity to SearchCriteriaActionModeCallback.ActionHandler.
     */
    private void setSearchCriteriaClickListeners(NotificationsAdapter.ViewHolder holder, final SearchCriteria criteria) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        final Boolean showSuggestions = sharedPreferences.getBoolean("showSuggestions", SearchDefaults.defaultTrue);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchCriteriaClicked(criteria);
                }
            }
        });
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SearchCriteriaActionModeCallback actionModeCallback = new SearchCriteriaActionModeCallback((SearchCriteriaActionModeCallback.ActionHandler) activity, criteria, showSuggestions);
                activity.startActionMode(actionModeCallback);
                return true;
            }
        });
    }

    public void addItems(List<JobItem> addedItems) {
        items.addAll(addedItems);
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returning 0 for ads and 1 for everything else keeps the two kinds in separate recycling
     * pools, even though onCreateViewHolder inflates the same layout for both.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType().equals(JobItem.ItemType.AD) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationsAdapter.ViewHolder holder, int position) {
        JobItem item = items.get(position);
        JobItem.ItemType type = item.getType();
        // Any item type other than AD or SEARCHCRITERIA leaves the holder unbound.
        switch (type) {
            case AD:
                bindAd(item.getId(), holder);
                break;
            case SEARCHCRITERIA:
                bindSearchCriteria(item.getId(), holder);
                break;
        }
    }

    @Override
    @NonNull
    public NotificationsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View view = layoutInflater.inflate(R.layout.notifications_list_content, parent, false);
        return new NotificationsAdapter.ViewHolder(view);
    }

    /**
     * fillAdText only makes the favorite and tracking icons visible and never hides them.
     * Resetting them here stops a recycled holder from showing the icons of its previous ad. The
     * null checks cover a layout that lacks those views.
     */
    @Override
    public void onViewRecycled(@NonNull NotificationsAdapter.ViewHolder holder) {
        if (holder.favoriteIcon != null) {
            holder.favoriteIcon.setVisibility(View.INVISIBLE);
        }
        if (holder.trackingIcon != null) {
            holder.trackingIcon.setVisibility(View.INVISIBLE);
        }
        super.onViewRecycled(holder);
    }

    private void fillAdText(NotificationsAdapter.ViewHolder holder, Ad ad) {
        // The info line reads "category | bid", with fixed text in place of the bid when it is
        // null.
        holder.infoView.setText(String.format("%s | %s", ad.getCategory(), ad.getBid() == null ? "Geen biedingen geplaatst." : ad.getBid()));
        holder.titleView.setText(ad.getTitle());

        if (ad.isFavorite()) {
            holder.favoriteIcon.setVisibility(View.VISIBLE);
        }
        if (ad.isTracked()) {
            holder.trackingIcon.setVisibility(View.VISIBLE);
        }
    }

    private void fillSearchCriteriaText(NotificationsAdapter.ViewHolder holder, SearchCriteria criteria, int unreadCount) {
        // The resource pattern is filled by MessageFormat, with the unread count as argument 0.
        String titleFormat = activity.getString(R.string.notificationSearchCriteria);
        String title = MessageFormat.format(titleFormat, unreadCount);

        holder.infoView.setText(String.format("%s | %s", criteria.getName(), criteria.getSummary()));
        holder.titleView.setText(title);
    }

    /**
     * Implemented by the hosting activity to receive row taps. The constructor detects it with
     * instanceof.
     */
    interface ItemListener {

        void onAdClicked(Ad ad);

        void onThumbnailClicked(Ad ad);

        void onSearchCriteriaClicked(SearchCriteria criteria);
    }

}
