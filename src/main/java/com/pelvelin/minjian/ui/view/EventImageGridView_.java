/*
 * Generated subclass of EventImagesView. init assigns the session, API manager and dialog helper
 * while this view's notifier is current. The first onFinishInflate inflates the image grid layout
 * and fires onViewChanged, which binds the single-image view, its container and the table used as
 * the grid. No click handlers or threading wrappers are added here.
 */
package com.pelvelin.minjian.ui.view;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.ui.MainThreadAlertDialogHelper;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventImageGridView_
	extends EventImagesView
	implements HasViews, OnViewChangedListener {

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	/**
	 * Prevents a second inflation if onFinishInflate runs again.
	 */
	private boolean inflated = false;
	private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

	public EventImageGridView_(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	@Override
	public void onFinishInflate() {
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.event_imagegrid_view, this);
			notifier.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init() {
		// The previous notifier is returned so it can be restored once registration is done.
		OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(notifier);
		this.session = new UserSession(getContext());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		this.apiManager = MyApplication_.getInstance();
		this.dialogHelper = MainThreadAlertDialogHelper.create(getContext());
		OnViewChangedNotifier.replaceNotifier(previous);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		singleImageView = (SimpleDraweeView) hasViews.internalFindViewById(R.id.event_image_single);
		singleImageContainer = (LinearLayout) hasViews.internalFindViewById(R.id.single_bound);

		gridLayout = (TableLayout) hasViews.internalFindViewById(R.id.table_image);

	}
}
