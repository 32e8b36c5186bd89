/*
 * Supplies the pages of an intro guide from a list of drawable resource ids, with an enter button
 * that starts the main screen and finishes the hosting activity. The page count is captured once
 * in the constructor, so later changes to the list do not change getCount. Each recycled view
 * carries a GuideViewHolder in its tag, so the child lookups and the click listener are set up
 * once per inflated view.
 */
package com.pelvelin.minjian.ui.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.ui.MainActivity_;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class GuidePagerAdapter extends RecyclingPagerAdapter
	implements IconPagerAdapter {
	public GuidePagerAdapter(Activity activity, List<Integer> imageResIds) {
		this.activity = activity;
		this.imageResIds = imageResIds;
		this.count = imageResIds.size();
		this.loop = false;
	}

	private Activity activity;
	private boolean loop;
	/**
	 * Size of imageResIds taken at construction; getCount and toRealPosition use it in place of
	 * the list's current size.
	 */
	private int count;

	private List<Integer> imageResIds;

	@Override
	public int getIconResId(int position) {
		return (R.drawable.pager_indicator);
	}

	@Override
	public int getCount() {
		return (loop ? Integer.MAX_VALUE : count);
	}

	private int toRealPosition(int position) {
		return (loop ? (position % count) : position);
	}

	/**
	 * Cached child views, stored as the page's tag and read back when a view is reused.
	 */
	private static class GuideViewHolder {
		ImageView image;
		TextView enterButton;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		GuideViewHolder holder;
		if (view == null) {
			holder = new GuideViewHolder();
			view = activity.getLayoutInflater().inflate(R.layout.guide_enter, null);
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.enterButton = (TextView) view.findViewById(R.id.enter);
			// The enter button leaves this screen by starting the main screen and finishing the
			// activity.
			holder.enterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MainActivity_.intent(activity).start();
					activity.finish();
				}
			});
			view.setTag(holder);
		}
		else {
			holder = (GuideViewHolder) view.getTag();
		}
		// Shown on position 2 only; a reused view may have been built for another position.
		holder.enterButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
		// With loop false, the position is used directly as the list index.
		holder.image.setImageResource(imageResIds.get(toRealPosition(position)));

		return (view);
	}
}
