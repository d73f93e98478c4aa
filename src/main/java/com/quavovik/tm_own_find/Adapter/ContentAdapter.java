/*
 * Adapter that flattens a list of discover groups into one row list for a RecyclerView: each group
 * adds a title row of type 1 followed by one content row of type 2 per item. setContent copies the
 * groups, rebuilds the flat rows through init and notifies the view; getItemViewType reports each
 * row's type, and onCreateViewHolder inflates the content layout for type 2 and the title layout
 * for anything else. Content rows load their image with Picasso, prefixing relative URLs with the
 * server base URL, and forward clicks on the item to an optional listener.
 */
package com.quavovik.tm_own_find.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelnelix.ventures.config.TMServerConfig;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.view.discover_new.DiscoverContract;
import com.quavovik.tm_own_find.view.discover_new.bean.DiscoverModelItem;
import com.quavovik.tm_own_find.view.discover_new.bean.DiscoverModelList;

import java.util.ArrayList;
import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter-owned copy; setContent copies into it rather than keeping the caller's list.
     */
    private List<DiscoverModelList> discoverModelLists;
    private Context mContext;
    private DiscoverContract.DiscoverItemClickListener discoverItemClickListener;

    public ContentAdapter(Context context) {
        discoverModelLists = new ArrayList<>();
        // Must exist before setContent, which clears and refills it through init.
        contentItems = new ArrayList<>();
        mContext = context;
    }

    public void setDiscoverItemClickListener(DiscoverContract.DiscoverItemClickListener discoverItemClickListener) {
        this.discoverItemClickListener = discoverItemClickListener;
    }

    public void setContent(List<DiscoverModelList> discoverModelLists) {
        // The old data is cleared before copying, so a null argument throws at addAll after the
        // previous groups are already gone.
        this.discoverModelLists.clear();
        this.discoverModelLists.addAll(discoverModelLists);
        init();
        notifyDataSetChanged();
    }

    /**
     * Flat rows in display order; an index here is the adapter position.
     */
    private List<ContentItem> contentItems;

    /**
     * Example: group A with 2 items and group B with none yield 4 rows (title A, item, item, title
     * B); an empty group still shows its title.
     */
    private void init() {
        contentItems.clear();
        for (DiscoverModelList discoverModelList : discoverModelLists) {
            ContentItem contentItem = new ContentItem();
            contentItem.type = 1;
            contentItem.title = discoverModelList.getModelTyeName();
            contentItems.add(contentItem);

            List<DiscoverModelItem> discoverModelItems = discoverModelList.getDiscoverModelItems();
            for (DiscoverModelItem item : discoverModelItems) {
                ContentItem pcontentItem = new ContentItem();
                pcontentItem.type = 2;
                pcontentItem.discoverModelItem = item;
                contentItems.add(pcontentItem);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 2 falls back to the title layout.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_discover_content_item, parent, false);
            return new ContentViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_discover_title_item, parent, false);
            return new TitleViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return contentItems.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContentViewHolder) {
            ((ContentViewHolder) holder).title.setText(contentItems.get(position).discoverModelItem.getModelName());
            ((ContentViewHolder) holder).title.setTextColor(Color.BLACK);
            String imageUrl = contentItems.get(position).discoverModelItem.getImageUrl();
            // A URL containing "http" anywhere is used as given; otherwise the base URL is
            // prepended, e.g. "/img/a.png" becomes BASE_URL + "/img/a.png".
            if (!imageUrl.contains("http")){
                imageUrl = TMServerConfig.BASE_URL + imageUrl;
            }
            // The fallback drawable is shown when the load fails.
            Picasso.with(mContext).load(imageUrl).error(R.drawable.icon_tianqi).into(((ContentViewHolder) holder).image);
            // Set on every bind so a recycled holder drops the previous row's handler; the click
            // reads the flat list at the position captured here when the click happens.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, clicks do nothing.
                    if (discoverItemClickListener != null) {
                        discoverItemClickListener.onItemClick(contentItems.get(position).discoverModelItem);
                    }
                }
            });

            // The marker view shows only on the final row of the whole list, not at the end of
            // each group.
            if (position == contentItems.size() - 1) {
                ((ContentViewHolder) holder).lastView.setVisibility(View.VISIBLE);
            } else {
                ((ContentViewHolder) holder).lastView.setVisibility(View.GONE);
            }
        }
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).title.setText(contentItems.get(position).title);
            // Title rows take no clicks.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return contentItems.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        View lastView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.content_item_text);
            image = (ImageView) itemView.findViewById(R.id.content_item_image);
            lastView = itemView.findViewById(R.id.item_last_view);
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.content_title_text);
        }
    }

    /**
     * Title rows use title and content rows use discoverModelItem; title rows keep the freshly
     * constructed item from the initializer.
     */
    private class ContentItem {
        int type;
        String title;
        DiscoverModelItem discoverModelItem = new DiscoverModelItem();
    }


}
