/*
 * Generated subclass of EventItemView that binds an event's header, text and delete controls. init
 * assigns the session, API manager and dialog helper while this view's notifier is current. The
 * first onFinishInflate inflates the content layout and triggers onViewChanged. That callback
 * fills the header, avatar, name, time, delete, content and top-label fields, attaches three click
 * handlers, and then loads the current user id. deleteEvent runs on a background executor and
 * onDeleteResult is posted to the UI thread, with the list position carried through both.
 */
package com.pelvelin.minjian.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.ui.MainThreadAlertDialogHelper;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventContent_
	extends EventItemView
	implements HasViews, OnViewChangedListener {

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	/**
	 * Stays true after the first onFinishInflate, so a second call goes straight to the
	 * superclass.
	 */
	private boolean inflated = false;
	private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

	public EventContent_(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	@Override
	public void onFinishInflate() {
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.event_content, this);
			notifier.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init() {
		OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(notifier);
		this.session = new UserSession(getContext());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		this.apiManager = MyApplication_.getInstance();
		this.dialogHelper = MainThreadAlertDialogHelper.create(getContext());
		// Restoring the previous notifier keeps views built afterwards from registering with this
		// one.
		OnViewChangedNotifier.replaceNotifier(previous);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		headerView = hasViews.internalFindViewById(R.id.head_area);
		avatarView = (SimpleDraweeView) hasViews.internalFindViewById(R.id.chat_head_image);
		nameView = (TextView) hasViews.internalFindViewById(R.id.name);
		timeView = (TextView) hasViews.internalFindViewById(R.id.time);
		deleteButton = hasViews.internalFindViewById(R.id.btn_delete);
		contentView = (TextView) hasViews.internalFindViewById(R.id.content);
		topLabel = (TextView) hasViews.internalFindViewById(R.id.show_top);
		// Only this view is held locally; the others are kept in superclass fields.
		View view_content = hasViews.internalFindViewById(R.id.ref_head_image);
		if (avatarView != null) {
			avatarView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					openUserPortrait();
				}
			});
		}
		if (view_content != null) {
			view_content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					clearContent();
				}
			});
		}
		// The null check covers layouts without a btn_delete view.
		if (deleteButton != null) {
			deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmDelete();
				}
			});
		}
		loadCurrentUserId();
	}

	@Override
	void onDeleteResult(final int position,final BaseResponse response) {
		// Posted with zero delay to the UI thread; position and response are final so the Runnable
		// can capture them.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				EventContent_.super.onDeleteResult(position, response);
			}
		}, 0);
	}

	@Override
	void deleteEvent(final int position) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					// The position passed to deleteEvent reaches the superclass unchanged on the
					// executor thread.
					EventContent_.super.deleteEvent(position);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
						Thread.currentThread(), e);
				}
			}
		});
	}
}
