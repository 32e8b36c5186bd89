// Stand-in for salvage's RecyclingPagerAdapter: a PagerAdapter that recycles page views per view
// type. Subclasses implement getCount and getView(position, convertView, container), where
// convertView is a page view removed earlier (of the same view type) or null.
package com.jakewharton.salvage;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final SparseArray<ArrayList<View>> scrap = new SparseArray<>();
    private final Map<View, Integer> typeOfView = new IdentityHashMap<>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int type = getItemViewType(position);
        ArrayList<View> pool = scrap.get(type);
        View convertView = pool == null || pool.isEmpty() ? null : pool.remove(pool.size() - 1);
        View view = getView(position, convertView, container);
        typeOfView.put(view, type);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        Integer type = typeOfView.remove(view);
        if (type == null) return;
        ArrayList<View> pool = scrap.get(type);
        if (pool == null) scrap.put(type, pool = new ArrayList<>());
        pool.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
