/*
 * Shows advertisement images in an auto-scrolling pager whose height is the view's width times a
 * configurable ratio. refresh calls getData, which fetches the ad list through apiManager and
 * hands the response to showAds. showAds turns each ad into an adapter item and builds a fresh
 * adapter sized from the layout params that onMeasure wrote. It then wires the page indicator and
 * starts cycling. The click listener is kept in a field, so it can be set before or after an
 * adapter exists.
 */
package com.pelvelin.minjian.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.Ads;
import com.pelvelin.minjian.message.response.AdsListResponse;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.ui.ads.AdsPagerAdapter;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AdsBannerView extends RelativeLayout {

    ApiClient apiManager;

    AutoScrollViewPager viewPager;

    AdsPagerAdapter adapter;

    IconPageIndicator indicator;

    /**
     * Height-to-width factor read from the aspectRatio attribute, defaulting to 0.5, so a 400 px
     * wide banner gets 200 px of height.
     */
    float aspectRatio;

    public AdsBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AdsBannerView);

        aspectRatio = a.getFloat(R.styleable.AdsBannerView_aspectRatio, 0.5f);
        // The TypedArray is recycled only after the value has been read from it.
        a.recycle();
    }

    void resetState() {
    }

    public void startAutoScroll() {
        viewPager.startAutoScroll();
    }

    public void refresh() {
        getData();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec((int) (w * aspectRatio), MeasureSpec.AT_MOST);
        // The computed size is also written into the layout params because showAds reads them to
        // size adapter items; with w = 720 and ratio 0.5 both the params and the specs become 720
        // x 360.
        getLayoutParams().width = w;
        getLayoutParams().height = (int) (w * aspectRatio);
        super.onMeasure(widthSpec, heightSpec);
    }

    void getData() {
        // The response comes back as the return value and goes straight to showAds on the calling
        // thread.
        showAds(apiManager.getApi().getAds());
    }

    void showAds(AdsListResponse response) {
        // On an error response nothing changes, so the pager keeps whatever adapter it already
        // had.
        if (!BaseResponse.hasError(response)) {
            List<AdsPagerAdapter.AdItem> ads = new ArrayList<>();

            for (int i = 0; i < response.DataList.size(); ++i) {
                AdsPagerAdapter.AdItem item = new AdsPagerAdapter.AdItem();
                Ads a = response.DataList.get(i);
                // The image URL is derived from the API base URL and the ad Id, e.g. Id 7 gives
                // "<base>/imageAds/7/image.json".
                item.imageUrl = String.format("%s/imageAds/%d/image.json",
                        apiManager.getApi().getBaseUrl(), a.Id);
                item.link = a.Url;
                item.title = a.Content;
                ads.add(item);
            }

            // Each successful refresh replaces the adapter, so the stored click listener is
            // reapplied here.
            adapter = new AdsPagerAdapter(getContext(), ads);
            adapter.setSize(getLayoutParams().width, getLayoutParams().height);
            adapter.setAdClickListener(clickListener);
            viewPager.setAdapter(adapter);

            indicator.setViewPager(viewPager);
            // The indicator only appears with two or more ads; INVISIBLE still keeps its space in
            // the layout.
            if (ads.size() > 1) {
                indicator.setVisibility(VISIBLE);
                indicator.notifyDataSetChanged();
            } else {
                indicator.setVisibility(INVISIBLE);
            }
            // Cycling wraps from the last ad back to the first, advancing every 3000 ms.
            viewPager.setCycle(true);
            viewPager.setInterval(3000L);
            viewPager.startAutoScroll();
        }
    }

    private AdsPagerAdapter.AdClickListener clickListener;

    public void setOnAdsClickListener(AdsPagerAdapter.AdClickListener listener) {
        // Applied at once only if an adapter exists; otherwise showAds picks it up from the field.
        clickListener = listener;
        if (adapter != null) {
            adapter.setAdClickListener(clickListener);
        }
    }

}
