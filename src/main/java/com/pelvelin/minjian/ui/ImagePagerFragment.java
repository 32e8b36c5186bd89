/*
 * An activity that pages through a list of image URLs with zoomable views. setupPager reads the
 * list from ObjectStore under mediaId, attaches the adapter, and shows the dot indicator only for
 * more than one image. imageUrls must be set before the adapter is attached, because getCount
 * reads it.
 */
package com.pelvelin.minjian.ui;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvelin.minjian.ui.view.MultiTouchViewPager;
import com.pelvelin.minjian.utils.ObjectStore;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;
import me.relex.photodraweeview.PhotoDraweeView;

public class ImagePagerFragment extends BaseToolbarActivity {

	long mediaId;

	List<String> imageUrls;

	MultiTouchViewPager viewPager;

	CircleIndicator indicator;

	public class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the matching test.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final PhotoDraweeView view = new PhotoDraweeView(container.getContext());
			PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
			controllerBuilder.setUri(Uri.parse(imageUrls.get(position)));
			controllerBuilder.setOldController(view.getController());
			// Once the image is decoded, its real size is passed to the view so that zoom and pan
			// limits fit it; a null info leaves the view unchanged.
			controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
				@Override
				public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
					super.onFinalImageSet(id, imageInfo, anim);
					if (imageInfo == null) {
						return;
					}
					view.update(imageInfo.getWidth(), imageInfo.getHeight());
				}
			});
			view.setController(controllerBuilder.build());
			try {
				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	void setupPager() {
		initToolbar("", true);
		imageUrls = (List<String>) ObjectStore.getInstance().get(mediaId);
		viewPager.setAdapter(new ImagePagerAdapter());
		// A single image needs no indicator, so the dots are hidden and a one-URL list shows one
		// page.
		if (imageUrls.size() > 1) {
			indicator.setViewPager(viewPager);
		} else {
			indicator.setVisibility(View.GONE);
		}
	}
}
