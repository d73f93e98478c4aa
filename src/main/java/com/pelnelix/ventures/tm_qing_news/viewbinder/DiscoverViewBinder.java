/*
 * Renders a Plates.Plate as a titled grid of its serviceLists, laid out rows by columns per page
 * and paged horizontally with snapping, plus a dot indicator when there is more than one page. The
 * binder holds the row and column counts and hands them to every ViewHolder it creates, which
 * sizes the grid and computes pageSize from them. The page listener writes the selected page into
 * the bound plate's discoverPageIndex, and bind reads it back, so the dots keep their place when a
 * recycled holder is bound again. The more button opens the discover screen.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.DiscoverAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.navigator.DotNavigator;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;

import me.drakeet.multitype.ItemViewBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class DiscoverViewBinder extends ItemViewBinder<Plates.Plate, DiscoverViewBinder.ViewHolder> {

    /**
     * These are fixed for the binder's lifetime, so every holder gets the same grid shape.
     */
    private int row;
    private int columns;

    public DiscoverViewBinder(int row, int columns) {
        this.row = row;
        this.columns = columns;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View inflate = inflater.inflate(R.layout.tm_qing_news_discover_layout, parent, false);
        return new ViewHolder(inflate, row, columns);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate plate) {
        holder.bind(plate);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private DiscoverAdapter adapter;
        private RecyclerView recyclerView;
        private MagicIndicator magicIndicator;
        private DotNavigator navigator;
        private TextView typeName;
        private int pageSize;
        /**
         * The plate currently bound; the page listener writes the selected page back into it.
         */
        private Plates.Plate item;

        ViewHolder(View itemView, int row, int columns) {
            super(itemView);
            Context context = itemView.getContext();
            int themeColor = ServerConfig.getThemeColor(itemView.getContext());
            itemView.findViewById(R.id.discover_more_btn).setOnClickListener(v -> TMNewsNavigateActivity.navigate2Discover(context));
            recyclerView = itemView.findViewById(R.id.recycler_view);
            magicIndicator = itemView.findViewById(R.id.magic_indicator);
            typeName = itemView.findViewById(R.id.typeName);
            pageSize = row * columns;
            navigator = new DotNavigator(context);
            navigator.setCircleColor(themeColor);
            magicIndicator.setNavigator(navigator);
            // Each page holds row times columns cells and scrolls horizontally, and the snap
            // helper stops scrolling on whole pages.
            PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(row, columns, PagerGridLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
            pageSnapHelper.attachToRecyclerView(recyclerView);
            layoutManager.setPageListener(new PagerGridLayoutManager.PageListener() {
                @Override
                public void onPageSizeChanged(int pageSize) {}

                @Override
                public void onPageSelect(int pageIndex) {
                    // The index is stored on the plate rather than the holder, since the holder
                    // may later show a different plate.
                    item.discoverPageIndex = pageIndex;
                    magicIndicator.onPageSelected(pageIndex);
                }
            });
            adapter = new DiscoverAdapter();
            recyclerView.setAdapter(adapter);
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            // A single-row grid gets 120 dp and two or more rows get 200 dp; a row count of 0 also
            // takes the single-row height.
            layoutParams.height = CommonUtils.dip2px(context, row <= 1 ? 120.0f : 200.0f);
            recyclerView.setLayoutParams(layoutParams);
        }

        private void bind(Plates.Plate item) {
            this.item = item;
            typeName.setText(item.plateName);
            // With a null list only the title changes, and the grid and dot visibility stay as
            // they were last set.
            if (item.serviceLists != null) {
                adapter.setDatas(item.serviceLists);
                int itemCount = item.serviceLists != null ? item.serviceLists.size() : 0;
                // Ceiling division by the grid's rows times columns: with 2 by 4, 8 items give 1
                // page, 9 give 2, 17 give 3, and 0 give 0. Dots appear only for 2 or more pages.
                int count = itemCount + pageSize - 1;
                int pageCount = count / pageSize;
                if (pageCount > 1) {
                    navigator.setCircleCount(pageCount);
                    // Restores the dot for the page last selected while this plate was shown.
                    navigator.onPageSelected(item.discoverPageIndex);
                    magicIndicator.setVisibility(View.VISIBLE);
                } else {
                    magicIndicator.setVisibility(View.GONE);
                }
            }
        }
    }
}
