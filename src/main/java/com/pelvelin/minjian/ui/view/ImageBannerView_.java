package com.pelvelin.minjian.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.viewpagerindicator.IconPageIndicator;

public final class ImageBannerView_
	extends BaseImageBannerView
	implements org.a.a.c.a_2, org.a.a.c.b_2 {
	private boolean inflated = false;
	private final org.a.a.c.c notifier = new org.a.a.c.c();

	public ImageBannerView_(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	@Override
	public void onFinishInflate() {
		// Inflates the layout only once. It shares its layout with AdsBannerView_.
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.ads_banner_view, this);
			// Fields are bound only after the layout is attached.
			notifier.a((org.a.a.c.a_2) this);
		}
		super.onFinishInflate();
	}

	private void init() {
		// The previous notifier is saved and restored afterwards so nested views keep their own.
		org.a.a.c.c previous = org.a.a.c.c.a(notifier);
		org.a.a.c.c.a((org.a.a.c.b_2) this);
		this.apiManager = MyApplication_.getInstance();
		org.a.a.c.c.a(previous);
	}

	@Override
	public void a(org.a.a.c.a_2 hasViews) {
		viewPager = (AutoScrollViewPager) hasViews.findViewById(R.id.view_pager);
		indicator = (IconPageIndicator) hasViews.findViewById(R.id.indicator);
		// resetState runs after viewPager and indicator are set, since it depends on them.
		resetState();
	}

	@Override
	void getDataResult() {
		// The superclass result runs inside a Runnable with zero delay, not inline.
		org.a.a.b_2.a("", new Runnable() {
			@Override
			public void run() {
                ImageBannerView_.super.getDataResult();
			}
		}, 0);
	}

	@Override
	void getData() {
		// Any Throwable from loading goes to the default uncaught exception handler.
		org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {
			@Override
			public void a() {
				try {
                    ImageBannerView_.super.getData();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
						Thread.currentThread(), e);
				}
			}
		});
	}
}
