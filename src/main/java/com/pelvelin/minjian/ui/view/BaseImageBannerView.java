package com.pelvelin.minjian.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.ImageInfo;
import com.pelvelin.minjian.ui.ads.SimpleAdsPagerAdapter;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * An auto-scrolling banner of a product's images (the product detail screen). It shares the
 * ads_banner_view layout with AdsBannerView; ImageBannerView_ binds the views, runs getData in the
 * background and getDataResult on the UI thread.
 */
public class BaseImageBannerView extends RelativeLayout {

    ApiClient apiManager;

    AutoScrollViewPager viewPager;

    SimpleAdsPagerAdapter adapter;

    IconPageIndicator indicator;

    int productId;

    List<ImageInfo> images = new ArrayList<>();

    List<SimpleAdsPagerAdapter.SimpleAdItem> items = new ArrayList<>();

    public BaseImageBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void resetState() {
    }

    public void setImages(int productId, List<ImageInfo> images) {
        this.productId = productId;
        this.images = images;
        getData();
    }

    public void startAutoScroll() {
        viewPager.startAutoScroll();
    }

    public void stopAutoScroll() {
        viewPager.stopAutoScroll();
    }

    void getData() {
        List<SimpleAdsPagerAdapter.SimpleAdItem> list = new ArrayList<>();
        for (ImageInfo image : images) {
            SimpleAdsPagerAdapter.SimpleAdItem item = new SimpleAdsPagerAdapter.SimpleAdItem();
            item.imageUrl = UrlBuilder.productImageUrlAt(apiManager.getApi(), productId, image.Id);
            list.add(item);
        }
        items = list;
        getDataResult();
    }

    void getDataResult() {
        adapter = new SimpleAdsPagerAdapter(getContext(), items);
        adapter.setSize(getWidth(), getHeight());
        viewPager.setAdapter(adapter);

        indicator.setViewPager(viewPager);
        // The page indicator is only shown when there is more than one image to flip between.
        if (items.size() > 1) {
            indicator.setVisibility(VISIBLE);
            indicator.notifyDataSetChanged();
        } else {
            indicator.setVisibility(INVISIBLE);
        }
        viewPager.setCycle(true);
        viewPager.setInterval(3000L);
        viewPager.startAutoScroll();
    }
}
