/*
 * Shows two channel lists in one RecyclerView grid, each under its own header, and moves channels
 * between them in place. Every adapter position maps onto the lists through enable.size(): 0 is
 * the first header, 1..n are the shown channels, n+1 is the second header and the rest are the
 * hidden ones. Each click and bind therefore subtracts the matching offset. After each change the
 * adapter is notified, so headers and offsets are worked out again.
 */
package com.pelbelio.news.mobile.live_xm.chanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.R;

import java.util.List;

/**
 * The channel manager's grid: a "my channels" header (type 0), the shown channels (type 1), a "more channels"
 * header (type 2) and the hidden ones (type 3). A tap moves a channel to the other list, a long press drags a
 * shown one into another place. The two lists handed in are changed in place.
 */
public class VideoChannelAdapter extends RecyclerView.Adapter<VideoChannelAdapter.Holder>
        implements ItemDragHelperCallback.OnItemMoveListener {
    private static final int TYPE_MY_HEADER = 0;
    private static final int TYPE_MY = 1;
    private static final int TYPE_OTHER_HEADER = 2;
    private static final int TYPE_OTHER = 3;
    private final Context context;
    private final ItemTouchHelper itemTouchHelper;
    private final List<NewsChannelBean> enable;
    private final List<NewsChannelBean> disable;
    private OnMyChannelItemClickListener listener;

    public VideoChannelAdapter(Context context, ItemTouchHelper itemTouchHelper, List<NewsChannelBean> enable,
                               List<NewsChannelBean> disable) {
        this.context = context;
        this.itemTouchHelper = itemTouchHelper;
        this.enable = enable;
        this.disable = disable;
    }

    public void setOnMyChannelItemClickListener(OnMyChannelItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_MY_HEADER;
        // With 3 shown and 2 hidden channels, positions 1-3 are shown rows, 4 is the second header
        // and 5-6 are hidden rows.
        if (position <= enable.size()) return TYPE_MY;
        if (position == enable.size() + 1) return TYPE_OTHER_HEADER;
        return TYPE_OTHER;
    }

    @Override
    public int getItemCount() {
        // The 2 counts the two header rows.
        return enable.size() + disable.size() + 2;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean header = viewType == TYPE_MY_HEADER || viewType == TYPE_OTHER_HEADER;
        View view = LayoutInflater.from(context).inflate(header ? R.layout.item_channel_header : R.layout.item_channel,
                parent, false);
        Holder holder = new Holder(view);
        if (viewType == TYPE_MY) {
            view.setOnClickListener(v -> {
                // The listener gets the adapter position before the removal, so it still points at
                // the tapped channel; the channel then goes to the front of the hidden list.
                int position = holder.getAdapterPosition();
                if (listener != null) listener.onItemClick(v, position);
                disable.add(0, enable.remove(position - 1));
                // A full refresh is used because the second header and every later row shift by
                // one.
                notifyDataSetChanged();
            });
            view.setOnLongClickListener(v -> {
                // Only shown rows get a long-press drag; hidden rows and headers never start one.
                itemTouchHelper.startDrag(holder);
                return true;
            });
        } else if (viewType == TYPE_OTHER) {
            view.setOnClickListener(v -> {
                // The index is the position minus enable.size() minus the two headers, e.g.
                // position 5 with 3 shown gives 0; the channel joins the end of the shown list.
                enable.add(disable.remove(holder.getAdapterPosition() - enable.size() - 2));
                notifyDataSetChanged();
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_MY_HEADER) holder.name.setText("我的频道");
        else if (type == TYPE_OTHER_HEADER) holder.name.setText("更多频道");
        else if (type == TYPE_MY) holder.name.setText(enable.get(position - 1).getChannelName());
        else holder.name.setText(disable.get(position - enable.size() - 2).getChannelName());
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Positions are shifted by one for the first header: moving from 1 to 3 removes index 0
        // and inserts it at index 2. Both positions are expected to be shown rows.
        enable.add(toPosition - 1, enable.remove(fromPosition - 1));
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Header and channel layouts both need a channel_name_tv view, since headers also set their
     * title through name.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.channel_name_tv);
        }
    }

    public interface OnMyChannelItemClickListener {
        void onItemClick(View v, int position);
    }
}
