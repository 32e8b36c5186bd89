package com.pelvelin.minjian.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.AdsListResponse;
import com.viewpagerindicator.IconPageIndicator;

public final class AdsBannerView_
	extends AdsBannerView
	implements org.a.a.c.a_2, org.a.a.c.b_2 {
	/**
	 * Guards against inflating the layout twice if onFinishInflate runs more than once.
	 */
	private boolean inflated = false;
	private final org.a.a.c.c notifier = new org.a.a.c.c();

	public AdsBannerView_(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	@Override
	public void onFinishInflate() {
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.ads_banner_view, this);
			// View fields are bound only after the layout has been added to this view.
			notifier.a((org.a.a.c.a_2) this);
		}
		super.onFinishInflate();
	}

	private void init() {
		// The previous notifier is saved and restored afterwards, so nested construction of other
		// views keeps its own notifier.
		org.a.a.c.c previous = org.a.a.c.c.a(notifier);
		org.a.a.c.c.a((org.a.a.c.b_2) this);
		this.apiManager = MyApplication_.getInstance();
		org.a.a.c.c.a(previous);
	}

	@Override
	public void a(org.a.a.c.a_2 hasViews) {
		viewPager = (AutoScrollViewPager) hasViews.findViewById(R.id.view_pager);
		indicator = (IconPageIndicator) hasViews.findViewById(R.id.indicator);
		// resetState runs once the pager and indicator fields are set, since it depends on them.
		resetState();
	}

	@Override
	void getDataResult(final AdsListResponse response) {
		// The result is handed to the superclass inside a Runnable with zero delay. It is not
		// handled inline on the calling thread.
		org.a.a.b_2.a("", new Runnable() {
			@Override
			public void run() {
				AdsBannerView_.super.getDataResult(response);
			}
		}, 0);
	}

	@Override
	void getData() {
		// Any Throwable from loading is passed to the default uncaught handler, so the failure is
		// not silently lost.
		org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {
			@Override
			public void a() {
				try {
					AdsBannerView_.super.getData();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
						Thread.currentThread(), e);
				}
			}
		});
	}
}
