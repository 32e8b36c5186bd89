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

public final class EventContent_
	extends EventItemView
	implements org.a.a.c.a_2, org.a.a.c.b_2 {
	private boolean inflated = false;
	private final org.a.a.c.c notifier = new org.a.a.c.c();

	public EventContent_(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	@Override
	public void onFinishInflate() {
		// Inflates the layout only once, even if onFinishInflate is called again.
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.event_content, this);
			// View fields are bound only after the layout has been attached to this view.
			notifier.a((org.a.a.c.a_2) this);
		}
		super.onFinishInflate();
	}

	private void init() {
		// The previous notifier is saved and restored at the end, so nested view construction
		// keeps its own.
		org.a.a.c.c previous = org.a.a.c.c.a(notifier);
		this.session = new UserSession(getContext());
		org.a.a.c.c.a((org.a.a.c.b_2) this);
		this.apiManager = MyApplication_.getInstance();
		this.dialogHelper = MainThreadAlertDialogHelper.create2(getContext());
		org.a.a.c.c.a(previous);
	}

	@Override
	public void a(org.a.a.c.a_2 hasViews) {
		headerView = hasViews.findViewById(R.id.head_area);
		avatarView = (SimpleDraweeView) hasViews.findViewById(R.id.chat_head_image);
		nameView = (TextView) hasViews.findViewById(R.id.name);
		timeView = (TextView) hasViews.findViewById(R.id.time);
		deleteButton = hasViews.findViewById(R.id.btn_delete);
		contentView = (TextView) hasViews.findViewById(R.id.content);
		topLabel = (TextView) hasViews.findViewById(R.id.show_top);
		View view_content = hasViews.findViewById(R.id.ref_head_image);
		// The avatar, the image and the delete button each get a handler only if the layout
		// contains them.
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
		if (deleteButton != null) {
			deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmDelete();
				}
			});
		}
		// Runs after the views are bound, so the user id can be applied to views that exist.
		loadCurrentUserId();
	}

	@Override
	void onDeleteResult(final int position,final BaseResponse response) {
		// position is captured final so the deferred call reports the same item.
		org.a.a.b_2.a("", new Runnable() {
			@Override
			public void run() {
				EventContent_.super.onDeleteResult(position, response);
			}
		}, 0);
	}

	@Override
	void deleteEvent(final int position) {
		// Any Throwable thrown during deletion goes to the default uncaught exception handler.
		org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {
			@Override
			public void a() {
				try {
					EventContent_.super.deleteEvent(position);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
						Thread.currentThread(), e);
				}
			}
		});
	}
}
