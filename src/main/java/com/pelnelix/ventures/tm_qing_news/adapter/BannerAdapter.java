/*
 * Renders each news item as one banner page with a rounded image and a title that may carry a
 * bracketed category label, and opens the item's target when the page is tapped. `needUpdate` lets
 * the caller skip resetting the banner when the new list holds the same items. The category label
 * and the click target both come from `NavigateUtils`, so the text shown and the screen opened
 * follow the same rules for an item.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ingxin.android.banner.Adapter;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.List;

public class BannerAdapter extends Adapter<Information> {

    /**
     * Built once per adapter and reused for every banner image: corners are rounded by 5dp,
     * converted to pixels with the constructor's context.
     */
    private final RequestOptions options;

    public BannerAdapter(Context context) {
         options = new RequestOptions()
                .transform(new RoundTransformation(CommonUtils.dip2px(context, 5)));
    }

    /**
     * True when nothing is shown yet, the sizes differ, or some new item is not among the current
     * ones; reordering alone gives false, e.g. current [A,B] and new [B,A] returns false.
     */
    public boolean needUpdate(List<Information> needUpdateList) {
        final List<Information> items = getItems();
        return items.size() <= 0
                || (items.size() != needUpdateList.size() ||
                !items.containsAll(needUpdateList));
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getItemView(@NonNull ViewGroup container, @NonNull Information item, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.tm_qing_news_banner_item, container, false);
        ImageView imageView = view.findViewById(R.id.banner_image);
        TextView textView = view.findViewById(R.id.banner_title_text);

        // A null type leaves the bare title; otherwise the label is prefixed, e.g. a video item
        // titled "News" shows "[视频]News".
        final NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
        if (type == null) {
            textView.setText(item.informationTitle);
        } else {
            textView.setText("[" + type.name + "]" + item.informationTitle);
        }
        Glide.with(container.getContext())
                .load(item.informationImg)
                .apply(options)
                .into(imageView);
        // The listener captures this page's `item`, so each inflated page always opens the item it
        // was built for.
        view.setOnClickListener(v -> {
            NavigateUtils.navigate(view.getContext(), item);
        });

        view.setScaleY(0.8f);
        return view;
    }

}
