/*
 * Lays out an event's images either as one large image or in a grid of 3, 6 or 9 slots, and opens
 * a full-screen pager on tap. setData turns each image id into a display URL and a full-size URL
 * through UrlBuilder, then chooses the layout from the count. Each click handler stores the
 * full-size URL list in ObjectStore and passes the returned id to the pager activity. The inflated
 * layout must contain all nine slot ids, each holding an event_image view.
 */
package com.pelvelin.minjian.ui.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.ui.DialogHelper;
import com.pelvelin.minjian.ui.ViewPagerActivity_;
import com.pelvelin.minjian.utils.ObjectStore;

import java.util.ArrayList;
import java.util.List;

public class EventImagesView extends RelativeLayout {

    SimpleDraweeView singleImageView;
    LinearLayout singleImageContainer;

    TableLayout gridLayout;

    /**
     * Slot ids in display order; slot i shows the i-th image.
     */
    private int[] imageSlotIds = {
            R.id.event_image1, R.id.event_image2, R.id.event_image3,
            R.id.event_image4, R.id.event_image5, R.id.event_image6,
            R.id.event_image7, R.id.event_image8, R.id.event_image9,
    };

    UserSession session;
    ApiClient apiManager;
    DialogHelper dialogHelper;

    public EventImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    void readAttributes(AttributeSet attrs) {

    }

    public void setData(List<Integer> imageIdList) {
        final List<String> thumbImageUrls = new ArrayList<String>();
        final List<String> fullImageUrls = new ArrayList<String>();
        for (int i = 0; i < imageIdList.size(); ++i) {
            String thumbBaseUrl = UrlBuilder.eventImageUrl(apiManager.getApi(), imageIdList.get(i));
            String fullBaseUrl = UrlBuilder.eventImageUrl(apiManager.getApi(), imageIdList.get(i));
            // A lone image is requested without thumbnail because it is shown large; with two or
            // more, the grid uses thumbnails, while the full-size list always carries
            // Thumbnail=false.
            thumbImageUrls.add(imageIdList.size() > 1 ?
                    (thumbBaseUrl + "&Thumbnail=true") : (thumbBaseUrl + "&Thumbnail=false"));
            fullImageUrls.add(fullBaseUrl + "&Thumbnail=false");
        }

        // Only exactly one image uses the single view; an empty list takes the grid branch and
        // shows three empty slots.
        if (thumbImageUrls.size() == 1) {
            singleImageContainer.setVisibility(View.VISIBLE);
            singleImageView.setVisibility(View.VISIBLE);
            singleImageView.setImageURI(Uri.parse(thumbImageUrls.get(0)));
            gridLayout.setVisibility(View.GONE);

            singleImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewPagerActivity_.intentBuilder(getContext())
                            .withEventStringId(ObjectStore.getInstance().put(fullImageUrls))
                            .start();
                }
            });
        } else {
            singleImageContainer.setVisibility(View.GONE);
            singleImageView.setVisibility(View.GONE);
            gridLayout.setVisibility(View.VISIBLE);

            // length caps at nine and count rounds up to a full grid, e.g. 4 images give count 6,
            // so slots 4 and 5 stay visible but empty and slots 6 to 8 are hidden.
            int length = Math.min(thumbImageUrls.size(), imageSlotIds.length);
            int count;
            if (length <= 3)
                count = 3;
            else if (length <= 6)
                count = 6;
            else
                count = 9;

            for (int i = count; i < imageSlotIds.length; i++) {
                // Hide slots beyond the grid size
                findViewById(imageSlotIds[i]).setVisibility(View.GONE);
            }

            for (int i = 0; i < count; i++) {
                // Show slots within the grid size
                final View view = findViewById(imageSlotIds[i]);
                view.setVisibility(View.VISIBLE);

                if (i < length) {
                    SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.event_image);
                    imageView.setImageURI(Uri.parse(
                            thumbImageUrls.get(i)));
                    imageView.setVisibility(View.VISIBLE);

                    // Tapping any grid image opens the pager with the whole full-size list, not
                    // just this image.
                    imageView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ViewPagerActivity_.intentBuilder(getContext())
                                    .withEventStringId(ObjectStore.getInstance().put(fullImageUrls))
                                    .start();
                        }
                    });
                } else {
                    SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.event_image);
                    // Clearing the URI drops any image an earlier setData call put in this slot.
                    imageView.setImageURI((Uri) null);
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

}
