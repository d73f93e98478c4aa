/*
 * Feeds a fragment pager with one page per news category, building each page's fragment
 * reflectively from the category's target class and passing the category's plate id as an
 * argument. Page ids come from the plate id, and every page reports `POSITION_NONE`, so after
 * `resetData` the pager rebuilds all pages rather than reusing fragments by position.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

import java.util.List;

public class TMNewsMainAdapter extends FragmentPagerAdapter {

    /**
     * Holds the caller's list itself, so `resetData` clears and refills that same list.
     */
    private List<PCategory.Category> categoryList;   //Tab的结构数据

    public TMNewsMainAdapter(FragmentManager fm, List<PCategory.Category> datas) {
        super(fm);
        this.categoryList = datas;
    }

    /**
     * Does nothing if either list is null; otherwise replaces the contents in place and triggers a
     * full page rebuild.
     */
    public void resetData(List<PCategory.Category> data) {
        if (categoryList != null && data != null) {
            categoryList.clear();
            this.categoryList.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * The target class needs an accessible no-argument constructor; if instantiation fails the
     * error is printed and null is returned. The plate id travels under the key "plate_id".
     */
    @Override
    public Fragment getItem(int position) {

        Fragment baseFragment = null;

        try {
            PCategory.Category category = categoryList.get(position);
            Class<?> pageClass = category.targetClazz;
            baseFragment = (Fragment) pageClass.newInstance();

            Bundle bundle = new Bundle();
            bundle.putInt("plate_id", category.plateId);
            baseFragment.setArguments(bundle);

        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return baseFragment;
    }

    @Override
    public int getCount() {
        if (categoryList == null) {
            return 0;
        } else {
            return categoryList.size();
        }
    }

    /**
     * Keyed by plate id so the pager tags each cached fragment by category, not by slot; the same
     * category at a new position reuses its id.
     */
    @Override
    public long getItemId(int position) {
        if (categoryList == null) return position;
        return categoryList.get(position).plateId;
    }

    /**
     * Every page counts as changed on `notifyDataSetChanged`, so all current pages are destroyed
     * and recreated.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

}
