/*
 * Renders a Plates.Plate as an auto-playing, cyclic carousel of its serviceLists, with a row of
 * dots beneath it, for a MultiType list. Each ViewHolder sets up its Banner, BannerAdapter and
 * DotNavigator once when it is created. bind pushes data only when the adapter reports it needs
 * updating. The dots follow the carousel through a page-change listener that forwards selection
 * and scroll state to the MagicIndicator, and ScalePageTransformer shrinks pages vertically as
 * they move off center.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ingxin.android.banner.Banner;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BannerAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.navigator.DotNavigator;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class BannerViewBinder extends ItemViewBinder<Plates.Plate, BannerViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View inflate = inflater.inflate(R.layout.tm_qing_news_banner_layout, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    protected void onBindViewHolder(@NonNull BannerViewBinder.ViewHolder holder, @NonNull Plates.Plate plate) {
        holder.bind(plate);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private Banner banner;
        private BannerAdapter adapter;
        private DotNavigator navigator;

        ViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner_vp);
            MagicIndicator magicIndicator = itemView.findViewById(R.id.banner_indicator);
            adapter = new BannerAdapter(itemView.getContext());
            banner.setCyclicEnable(true);
            //自动播放间隔时间
            banner.setAutoInterval(5000);
            //滑动时间加速系数
            banner.setScrollDurationFactor(5D);
            banner.setAdapter(adapter);
            // Keeps up to ten pages on each side of the current one alive, so short lists stay
            // laid out while cycling.
            banner.setOffscreenPageLimit(10);
            // With clipToPadding off, the 16 dp side padding lets neighbouring pages show at the
            // edges, 8 dp apart.
            banner.setClipToPadding(false);
            banner.setPadding(CommonUtils.dip2px(itemView.getContext(), 16), 0, CommonUtils.dip2px(itemView.getContext(), 16), 0);
            banner.setPageMargin(CommonUtils.dip2px(itemView.getContext(), 8));
            // Passing true draws the pages in reverse order.
            banner.setPageTransformer(true, new ScalePageTransformer());
            navigator = new DotNavigator(itemView.getContext());
            navigator.setDotGravity(2);
            int themeColor = ServerConfig.getThemeColor(itemView.getContext());
            navigator.setCircleColor(themeColor);
            magicIndicator.setNavigator(navigator);
            banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int position) {
                    magicIndicator.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    magicIndicator.onPageScrollStateChanged(state);
                }
            });
        }

        private void bind(Plates.Plate item) {
            // The needUpdate check stops the carousel and its dots from being reset every time the
            // same plate is rebound during scrolling.
            if (adapter.needUpdate(item.serviceLists)) {
                adapter.setData(item.serviceLists);
                adapter.notifyDataSetChanged();
                banner.autoPay();
                // A null list counts as zero items. Dots show only for two or more items, and are
                // made INVISIBLE rather than GONE so the space under the banner is kept. For
                // example, 3 items give 3 visible dots, and 1 item gives 1 hidden dot.
                int size = item.serviceLists != null ? item.serviceLists.size() : 0;
                navigator.setVisibility(size > 1 ? View.VISIBLE : View.INVISIBLE);
                navigator.setCircleCount(size);
                navigator.notifyDataSetChanged();
            }
        }
    }

    private static class ScalePageTransformer implements ViewPager.PageTransformer {
        /**
         * This is the lowest vertical scale an off-center page can reach.
         */
        private float MIN_SCALE = 0.8f;

        @Override
        public void transformPage(@NonNull View page, float position) {
            // For example, position 0 gives scale 1 and 0.1 gives 0.9; from 0.2 up to 1.5 the
            // floor of 0.8 applies. Pages farther out than 1.5 keep whatever scale they last had.
            if (position >= -1.5d && position <= 1.5d) {
                float abs = Math.abs(position);
                page.setScaleY(Math.max(MIN_SCALE, 1 - abs));
            }
        }
    }
}
