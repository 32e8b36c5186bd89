/*
 * Generated subclass of EventActionBar that wires an event's action row. init sets the session,
 * API manager and dialog helper while this view's notifier is current. The first onFinishInflate
 * inflates the buttons layout and triggers onViewChanged. That callback binds the count and icon
 * views, attaches the forward, comment and love click handlers, and loads the current user id.
 * togglePlus is sent to a background executor and onPlusResult is posted back to the UI thread, so
 * the toggle work and the view update run on separate threads.
 */
package com.pelvelin.minjian.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.EventData;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.ui.MainThreadAlertDialogHelper;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventButtons_
	extends EventActionBar
	implements HasViews, OnViewChangedListener {

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	/**
	 * Set on the first onFinishInflate, so the layout is inflated and the views are bound only
	 * once.
	 */
	private boolean inflated = false;
	private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

	public EventButtons_(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	@Override
	public void onFinishInflate() {
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.event_buttons, this);
			notifier.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init() {
		// The fields are assigned here in the constructor, before onFinishInflate runs
		// onViewChanged.
		OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(notifier);
		this.session = new UserSession(getContext());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		this.apiManager = MyApplication_.getInstance();
		this.dialogHelper = MainThreadAlertDialogHelper.create(getContext());
		OnViewChangedNotifier.replaceNotifier(previous);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		forwardCountView = (TextView) hasViews.internalFindViewById(R.id.forward_count);
		commentCountView = (TextView) hasViews.internalFindViewById(R.id.comment_count);
		plusCountView = (TextView) hasViews.internalFindViewById(R.id.love_count);
		plusIcon = (ImageView) hasViews.internalFindViewById(R.id.love_icon);
		View view_forward = hasViews.internalFindViewById(R.id.forward);
		View view_comment = hasViews.internalFindViewById(R.id.comment);
		View view_plus = hasViews.internalFindViewById(R.id.love);
		// A lookup returns null when the layout lacks that id, and the matching handler is then
		// skipped.
		if (view_forward != null) {
			view_forward.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					openForward();
				}
			});
		}
		if (view_comment != null) {
			view_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					openDetail();
				}
			});
		}
		if (view_plus != null) {
			view_plus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onPlusClicked();
				}
			});
		}
		// Runs only after all views are bound and their handlers attached.
		loadCurrentUserId();
	}

	@Override
	void onPlusResult(final EventData event, final boolean isPlus, final BaseResponse response) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				// isPlus is forwarded unchanged so the superclass receives the requested new
				// state.
				EventButtons_.super.onPlusResult(event, isPlus, response);
			}
		}, 0);
	}

	@Override
	void togglePlus() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					EventButtons_.super.togglePlus();
				} catch (Throwable e) {
					// Exceptions from the background toggle are handed to the default
					// uncaught-exception handler, together with the executor thread.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
						Thread.currentThread(), e);
				}
			}
		});
	}
}
