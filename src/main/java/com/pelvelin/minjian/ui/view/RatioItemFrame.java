/*
 * Ties its height to its measured width through a width-to-height ratio taken from the ratio
 * attribute or from setRatio; with no usable ratio it measures like a plain RelativeLayout.
 */
package com.pelvelin.minjian.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvelin.minjian.R;

public class RatioItemFrame extends RelativeLayout {

    float ratio = 0.0f;

    public RatioItemFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RatioItemFrame);
        try {
            // Accepts a single number or "W:H": "16:9" gives about 1.78 and "2" gives 2; any parse
            // failure sets ratio to 0, which turns the adjustment off.
            String str = a.getString(R.styleable.RatioItemFrame_ratio);
            if (str != null) {
                String[] strs = str.split(":");
                if (strs.length == 1)
                    ratio = Float.parseFloat(strs[0]);
                else
                    ratio = Float.parseFloat(strs[0]) / Float.parseFloat(strs[1]);
            }
        } catch (Exception e) {
            // Bad value
            ratio = 0.0f;
        }
        a.recycle();
    }

    public void setRatio(int width, int height) {
        // A zero width or height is ignored and the previous ratio is kept.
        if (width != 0 && height != 0)
            ratio = 1.0f * width / height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The first pass fixes the width, and the second forces height = width / ratio, e.g. 360
        // wide at 1.5 gives 240.
        if (ratio > 0) {
            int newHeight = Math.round(getMeasuredWidth() / ratio);
            super.onMeasure(
                    View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY));
            return;
        }
    }

}
