package com.ingxin.android.banner;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the com.ingxin.android.banner adapter: the banner's pages, one view per item, made by
// getItemView; each change of the data remakes them.
public abstract class Adapter<T> extends PagerAdapter {
    private final List<T> items = new ArrayList<>();

    @NonNull
    public abstract View getItemView(@NonNull ViewGroup container, @NonNull T item, int position);

    /** Never null. */
    public List<T> getItems() {
        return items;
    }

    public void setData(List<T> data) {
        items.clear();
        if (data != null) items.addAll(data);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = getItemView(container, items.get(position), position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
