/*
 * Supplies image-only pages for an ad carousel, loading each item's imageUrl into a center-cropped
 * drawee view. The layout is the same one the titled ad pager uses. The loop flag, set to false by
 * the constructor, decides whether getCount returns the list size or Integer.MAX_VALUE, and
 * whether toRealPosition wraps positions by modulo. The pages carry no click handling.
 */
package com.pelvelin.minjian.ui.ads;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.R;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class SimpleAdsPagerAdapter extends RecyclingPagerAdapter
	implements IconPagerAdapter {
	public SimpleAdsPagerAdapter(Context context, List<SimpleAdItem> items) {
		this.context = context;
		this.items = items;
		this.loop = false;
	}

	public static class SimpleAdItem {
		public String imageUrl;
	}

	public interface SimpleAdClickListener {
	}

	private Context context;
	/**
	 * Protected, so subclasses can read the list; getView indexes it directly.
	 */
	protected List<SimpleAdItem> items;
	private boolean loop;
	private SimpleAdClickListener listener;

	// size for image
	protected int width = -1;
	protected int height = -1;

	/**
	 * Accepts the size only when both values are positive; setSize(320, 0) returns false and keeps
	 * width and height at their prior values.
	 */
	public boolean setSize(int width, int height) {
		boolean changed;
		if (width <= 0 || height <= 0) {
			changed = false;
		}
		else {
			this.width = width;
			this.height = height;
			changed = true;
		}
		return (changed);
	}

	@Override
	public int getIconResId(int position) {
		return (R.drawable.pager_indicator);
	}

	@Override
	public int getCount() {
		return (loop ? Integer.MAX_VALUE : items.size());
	}

	private int toRealPosition(int position) {
		// With loop set and 4 items, position 9 maps to 9 % 4 = 1; with loop false, positions pass
		// through unchanged.
		return (loop ? (position % items.size()) : position);
	}

	public void setAdClickListener(SimpleAdClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		if (view == null) {
			// A null view means there is nothing to recycle, so a new page is inflated without a
			// parent.
			view = LayoutInflater.from(context).inflate(R.layout.item_ads_image_pager, null);
		}

		final SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.image);
		final TextView contentView = (TextView) view.findViewById(R.id.content);

		final SimpleAdItem item = items.get(toRealPosition(position));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (width > 0 && height > 0) {
			imageView.setImageURI(Uri.parse(item.imageUrl));
		}
		else {
			imageView.setImageURI(Uri.parse(item.imageUrl));
		}

		return (view);
	}
}
