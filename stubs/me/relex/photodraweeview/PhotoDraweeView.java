// Stand-in for PhotoDraweeView (a zoomable Fresco drawee): plain Fresco SimpleDraweeView without
// pinch-zoom; the image is shown whole (fit-center). update() records the decoded image size.
package me.relex.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {
    private int imageWidth = -1;
    private int imageHeight = -1;

    public PhotoDraweeView(Context context) {
        super(context);
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called with the decoded image's size; a non-positive size is ignored. */
    public void update(int imageWidth, int imageHeight) {
        if (imageWidth <= 0 || imageHeight <= 0) return;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        invalidate();
    }
}
