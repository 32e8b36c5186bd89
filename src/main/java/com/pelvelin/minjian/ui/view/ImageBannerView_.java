/*
 * Generated subclass of BaseImageBannerView that inflates the same banner layout as the ads
 * banner, binds its view pager and indicator, and then calls resetState. init takes the API
 * manager from the application instance while this view's notifier is current. getData runs on a
 * background executor, with failures sent to the default uncaught-exception handler, and
 * getDataResult is posted to the UI thread.
 */
package com.pelvelin.minjian.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.viewpagerindicator.IconPageIndicator;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.BackgroundExecutor;

public final class ImageBannerView_
	extends BaseImageBannerView
	implements HasViews, OnViewChangedListener {

	@Override
	@SuppressWarnings("unchecked")
	public <T extends android.view.View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}
	/**
	 * Ensures the layout is added once, even if onFinishInflate repeats.
	 */
	private boolean inflated = false;
	private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

	public ImageBannerView_(Context context, AttributeSet attributeSet) {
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
		OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(notifier);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		this.apiManager = MyApplication_.getInstance();
		OnViewChangedNotifier.replaceNotifier(previous);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		viewPager = (AutoScrollViewPager) hasViews.internalFindViewById(R.id.view_pager);
		indicator = (IconPageIndicator) hasViews.internalFindViewById(R.id.indicator);
		// Called after both fields are set, so it sees the bound pager and indicator.
		resetState();
	}

	@Override
	void getDataResult() {
		// An empty id and a zero delay post the call to the UI thread without waiting.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
                ImageBannerView_.super.getDataResult();
			}
		}, 0);
	}

	@Override
	void getData() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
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
