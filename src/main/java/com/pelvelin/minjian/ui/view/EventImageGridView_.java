package com.pelvelin.minjian.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.ui.MainThreadAlertDialogHelper;

public final class EventImageGridView_
	extends EventImagesView
	implements org.a.a.c.a_2, org.a.a.c.b_2 {
	private boolean inflated = false;
	private final org.a.a.c.c notifier = new org.a.a.c.c();

	public EventImageGridView_(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	@Override
	public void onFinishInflate() {
		// Inflates the layout only once, even if onFinishInflate is called again.
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.event_imagegrid_view, this);
			// Views are bound only after the layout has been attached to this view.
			notifier.a((org.a.a.c.a_2) this);
		}
		super.onFinishInflate();
	}

	private void init() {
		// The previous notifier is saved and restored afterwards, so nested construction keeps its
		// own notifier.
		org.a.a.c.c previous = org.a.a.c.c.a(notifier);
		this.session = new UserSession(getContext());
		org.a.a.c.c.a((org.a.a.c.b_2) this);
		this.apiManager = MyApplication_.getInstance();
		this.dialogHelper = MainThreadAlertDialogHelper.create2(getContext());
		org.a.a.c.c.a(previous);
	}

	@Override
	public void a(org.a.a.c.a_2 hasViews) {
		singleImageView = (SimpleDraweeView) hasViews.findViewById(R.id.event_image_single);
		singleImageContainer = (LinearLayout) hasViews.findViewById(R.id.single_bound);

		gridLayout = (TableLayout) hasViews.findViewById(R.id.table_image);

	}
}
