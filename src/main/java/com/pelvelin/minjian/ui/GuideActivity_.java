/*
 * The first-run guide: three pages of GuidePagerAdapter with their page indicator; the last page's
 * button opens the main tabs.
 */
package com.pelvelin.minjian.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.ui.ads.GuidePagerAdapter;
import com.viewpagerindicator.IconPageIndicator;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

import java.util.Arrays;

public final class GuideActivity_ extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        // The drawables are passed as resource ids, one page each in list order; the adapter must
        // be set before the indicator is attached, because setViewPager needs the pager to already
        // have an adapter.
        pager.setAdapter(new GuidePagerAdapter(this, Arrays.asList(R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3)));
        ((IconPageIndicator) findViewById(R.id.guide_indicator)).setViewPager(pager);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, GuideActivity_.class);
        }

        /**
         * The base builder's start() ends here too; requestCode is not passed on, so the guide is
         * always started with the stored intent and options and no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            context.startActivity(intent, lastOptions);
            return new PostActivityStarter(context);
        }
    }
}
