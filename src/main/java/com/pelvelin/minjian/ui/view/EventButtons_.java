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

public final class EventButtons_
	extends EventActionBar
	implements org.a.a.c.a_2, org.a.a.c.b_2 {
	private boolean inflated = false;
	private final org.a.a.c.c notifier = new org.a.a.c.c();

	public EventButtons_(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	@Override
	public void onFinishInflate() {
		// Inflates the layout only once, even if onFinishInflate is called again.
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.event_buttons, this);
			// Fields and click handlers are bound only after the layout has been added to this
			// view.
			notifier.a((org.a.a.c.a_2) this);
		}
		super.onFinishInflate();
	}

	private void init() {
		// The previous notifier is saved first and restored at the end, so nested view
		// construction is not disturbed.
		org.a.a.c.c previous = org.a.a.c.c.a(notifier);
		// The session is created before the notifier registration and the other dependencies.
		this.session = new UserSession(getContext());
		org.a.a.c.c.a((org.a.a.c.b_2) this);
		this.apiManager = MyApplication_.getInstance();
		this.dialogHelper = MainThreadAlertDialogHelper.create2(getContext());
		org.a.a.c.c.a(previous);
	}

	@Override
	public void a(org.a.a.c.a_2 hasViews) {
		forwardCountView = (TextView) hasViews.findViewById(R.id.forward_count);
		commentCountView = (TextView) hasViews.findViewById(R.id.comment_count);
		plusCountView = (TextView) hasViews.findViewById(R.id.love_count);
		plusIcon = (ImageView) hasViews.findViewById(R.id.love_icon);
		View view_forward = hasViews.findViewById(R.id.forward);
		View view_comment = hasViews.findViewById(R.id.comment);
		View view_plus = hasViews.findViewById(R.id.love);
		// A layout without one of these views simply gets no handler for it, and no error is
		// raised.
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
		// Runs after the views are bound, so the user id can be applied to views that exist.
		loadCurrentUserId();
	}

	@Override
	void onPlusResult(final EventData event, final boolean old_plus_clicked, final BaseResponse response) {
		// The result reaches the superclass inside a Runnable with zero delay. It is not called
		// inline.
		org.a.a.b_2.a("", new Runnable() {
			@Override
			public void run() {
				// old_plus_clicked is forwarded unchanged so the superclass receives the state
				// from before the toggle.
				EventButtons_.super.onPlusResult(event, old_plus_clicked, response);
			}
		}, 0);
	}

	@Override
	void togglePlus() {
		// Any Throwable from the toggle goes to the default uncaught exception handler.
		org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {
			@Override
			public void a() {
				try {
					EventButtons_.super.togglePlus();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
						Thread.currentThread(), e);
				}
			}
		});
	}
}
