/*
 * Generated subclass of AdsBannerView that wires its views and threading. The constructor takes
 * the API manager from the application instance and registers for view-change callbacks.
 * onFinishInflate inflates the banner layout once and fires that callback, which binds the view
 * pager and indicator and then calls resetState. getData runs on a background executor, and
 * showAds is posted to the UI thread.
 */
package com.pelvelin.minjian.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.AdsListResponse;
import com.viewpagerindicator.IconPageIndicator;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.BackgroundExecutor;

public final class AdsBannerView_
	extends AdsBannerView
	implements HasViews, OnViewChangedListener {

	@Override
	@SuppressWarnings("unchecked")
	public <T extends android.view.View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}
	/**
	 * Guards against inflating the layout twice if onFinishInflate is called again.
	 */
	private boolean inflated = false;
	private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

	public AdsBannerView_(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	@Override
	public void onFinishInflate() {
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.ads_banner_view, this);
			notifier.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init() {
		// This view's notifier is current only while registering, and then the previous one is
		// restored, so the registration lands on this view's notifier alone.
		OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(notifier);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		this.apiManager = MyApplication_.getInstance();
		OnViewChangedNotifier.replaceNotifier(previous);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		viewPager = (AutoScrollViewPager) hasViews.internalFindViewById(R.id.view_pager);
		indicator = (IconPageIndicator) hasViews.internalFindViewById(R.id.indicator);
		resetState();
	}

	@Override
	void showAds(final AdsListResponse response) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				AdsBannerView_.super.showAds(response);
			}
		}, 0);
	}

	@Override
	void getData() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					AdsBannerView_.super.getData();
				} catch (Throwable e) {
					// Any failure in the background fetch is reported to the default
					// uncaught-exception handler, together with the executor thread.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
						Thread.currentThread(), e);
				}
			}
		});
	}
}
