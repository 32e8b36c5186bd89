package com.pelvelin.minjian.ui.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.ui.CourseInfoActivity_;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class AdsPagerAdapter extends RecyclingPagerAdapter
	implements IconPagerAdapter {
	public AdsPagerAdapter(Context context, List<AdItem> items) {
		this.context = context;
		this.items = items;
		this.loop = false;
	}

	/**
	 * One ad entry: getView reads imageUrl for the picture, title for the text and link for the
	 * click target.
	 */
	public static class AdItem {
		public String imageUrl;
		public String title;
		public String link;
	}

	public interface AdClickListener {
		void onAdClick(Uri uri);
	}

	private Context context;
	private List<AdItem> items;
	/**
	 * When true, getCount reports Integer.MAX_VALUE and positions wrap; the constructor sets it to
	 * false.
	 */
	private boolean loop;
	private AdClickListener listener;

	// size for image
	protected int width = -1;
	protected int height = -1;

	/**
	 * Stores the size only when both sides are positive and reports whether it did; setSize(0,
	 * 200) returns false and keeps the previous values, which start at -1.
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
		// With loop on and 3 items, position 7 maps to 7 % 3 = 1.
		return (loop ? (position % items.size()) : position);
	}

	public void setAdClickListener(AdClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		if (view == null) {
			// A recycled view is reused as is, and its click listener is replaced below for the
			// current item.
			view = LayoutInflater.from(context).inflate(R.layout.item_ads_image_pager, null);
		}

		final SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.image);
		final TextView contentView = (TextView) view.findViewById(R.id.content);

		final AdItem item = items.get(toRealPosition(position));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (width > 0 && height > 0) {
			imageView.setImageURI(Uri.parse(item.imageUrl));
		}
		else {
			imageView.setImageURI(Uri.parse(item.imageUrl));
		}
		contentView.setText(item.title);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null link makes the tap do nothing.
				if (item.link != null) {
					Uri uri = Uri.parse(item.link);
                    String scheme = uri.getScheme();
                    boolean isAppLink = item.link.trim().startsWith("app://");
					if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
					}
                    else if (isAppLink){
                        CourseInfoActivity_.intent(context).start();
                    }
                    else {
						// Any other link, including one without a scheme, goes to the listener and
						// is dropped if none is set.
						if (listener != null) {
							listener.onAdClick(uri);
						}
					}
				}
			}
		});

		return (view);
	}
}
