/*
 * Holds up to nine picked images as thumbnails in a wrapping grid, followed by an add button while
 * fewer than nine are present. Each image sits in a frame whose ItemHolder tag keeps its
 * thumbnail, path and running move animation. Removed frames go to a recycle list for
 * createItemView to reuse. getItemRect packs fixed-size cells left to right, as many columns as
 * fit the width, and every change animates views to their new cell instead of relying on
 * FrameLayout placement.
 */
package com.pelvelin.minjian.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.utils.BitmapUtils;
import com.pelvelin.minjian.utils.CommonUtils;

import java.util.ArrayList;

public class PublishImagesGrid extends FrameLayout {

    class ItemHolder {

        ImageView thumbnail;
        View deleteButton;

        String path;
        Animator animator;
    }

    Animator animator = null;
    /**
     * Grid order: index i is cell i. recycledViews holds detached frames waiting for reuse.
     */
    ArrayList<View> imageViews = new ArrayList<View>();
    ArrayList<View> recycledViews = new ArrayList<View>();
    /**
     * Fixed cell size, measured once in the constructor from a sample item.
     */
    int itemWidth, itemHeight;
    LayoutInflater inflater;
    View addButton;

    public static interface OnAddClickListener {

        public void onAddClick(PublishImagesGrid view, View btn);
    }

    public OnAddClickListener addListener;

    public PublishImagesGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A throwaway item is measured with a 1000 px cap to learn the cell size, then parked in
        // the recycle list so the first real image reuses it.
        View temp = createItemView((String) null);
        temp.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        itemWidth = temp.getMeasuredWidth();
        itemHeight = temp.getMeasuredHeight();
        recycleView(temp);

        addButton = new RelativeLayout(context);
        addButton.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
        // Inflating with a root returns that root, so the click listener below sits on the whole
        // add-button wrapper.
        View button = inflater.inflate(R.layout.event_publish_addbutton, (RelativeLayout) addButton);
        addView(addButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addListener != null)
                    addListener.onAddClick(PublishImagesGrid.this, addButton);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change can alter the column count, so only then are all images and the add
        // button re-animated; the first layout also lands here since oldw is 0.
        if (w != oldw) {
            for (int i = 0; i < imageViews.size(); ++i) {
                Rect r = getItemRect(i);
                animateToPosition(imageViews.get(i), r.left, r.top);
            }

            if (imageViews.size() < 9) {
                Rect r = getItemRect(imageViews.size());
                animateToPosition(addButton, r.left, r.top);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int childCount = imageViews.size();
        // The add button counts as a cell while it is shown, so 4 images give 5 cells.
        if (imageViews.size() < 9)
            ++childCount;

        int maxWidth = itemWidth * childCount + getPaddingLeft() + getPaddingRight();

        // Measure Width
        int width;
        // AT_MOST takes the single-row width up to the limit, UNSPECIFIED takes it whole, EXACTLY
        // takes the given size; e.g. itemWidth 100, 5 cells and AT_MOST 320 give width 320.
        if (widthMode == MeasureSpec.AT_MOST) {
            width = maxWidth >= widthSize ? widthSize : maxWidth;
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = maxWidth;
        } else {
            width = widthSize;
        }

        // Measure Height
        int column = (width - getPaddingLeft() - getPaddingRight()) / itemWidth;
        if (column < 1)
            column = 1;
        int row = (childCount - 1) / column + 1;
        if (row < 1)
            row = 1;
        int maxHeight = itemHeight * row + getPaddingTop() + getPaddingBottom();

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int height;
        if (heightSpecMode == MeasureSpec.AT_MOST) {
            height = maxHeight >= heightSize ? heightSize : maxHeight;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = maxHeight;
        } else {
            height = heightSize;
        }

        // Passing EXACTLY makes FrameLayout adopt exactly the computed size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Paths come back in grid order; with no images the list is empty.
     */
    public ArrayList<String> getImagePathes() {
        ArrayList<String> pathes = new ArrayList<String>();
        if (imageViews.size() != 0) {
            for (View iv : imageViews) {
                ItemHolder h = (ItemHolder) iv.getTag();
                pathes.add(h.path);
            }
        }
        return pathes;
    }

    public void addImages(ArrayList<String> list) {
        // A null list is ignored, and appendView refuses any image past the ninth.
        if (list != null)
            for (int i = 0; i < list.size(); ++i) {
                View view = createItemView(list.get(i));
                appendView(view);
            }
    }

    private View createItemView(String imagePath) {
        // If can reuse a view
        View frame;
        if (recycledViews.size() > 0) {
            // The delete-button listener created with a frame captures that frame, so it stays
            // correct when the frame is reused.
            frame = recycledViews.remove(0);
        } else {
            final View newFrame = new FrameLayout(getContext());
            newFrame.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            inflater.inflate(R.layout.event_publish_image_item, (FrameLayout) newFrame);
            ItemHolder holder = new ItemHolder();
            holder.thumbnail = (ImageView) newFrame.findViewById(R.id.image);
            holder.deleteButton = newFrame.findViewById(R.id.btn_delete);
            holder.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeImage(newFrame);
                }
            });
            newFrame.setTag(holder);
            frame = newFrame;
        }

        ItemHolder h = (ItemHolder) frame.getTag();
        // A null path skips decoding, as the constructor's sample item needs; otherwise the bitmap
        // is requested at twice the cell size in RGB_565.
        if (imagePath != null) {
            Bitmap bmp = BitmapUtils.decodeBitmap(imagePath, 2, itemWidth * 2,
                    itemHeight * 2, Bitmap.Config.RGB_565, null, null);
            h.thumbnail.setImageBitmap(bmp);
            h.path = imagePath;
        }

        return frame;
    }

    private void recycleView(View v) {
        removeView(v);
        ItemHolder h = (ItemHolder) v.getTag();
        // The bitmap reference is dropped before parking; the holder's path is left as it was.
        h.thumbnail.setImageBitmap(null);
        recycledViews.add(v);
    }

    private void removeImage(View view) {
        int index = 0;
        // Identity search; a view not in the list returns without any change.
        for (; index < imageViews.size() && view != imageViews.get(index); ++index);

        if (index == imageViews.size()) {
            return;
        }

        imageViews.remove(index);
        recycleView(view);

        // Only images after the removed index shift back one cell, e.g. removing index 1 of 4
        // moves the old 2 and 3 to cells 1 and 2.
        for (; index < imageViews.size(); ++index) {
            View v = imageViews.get(index);
            Rect r = getItemRect(index);
            animateToPosition(v, r.left, r.top);
        }

        if (imageViews.size() < 9) {
            addButton.setVisibility(View.VISIBLE);
            Rect r = getItemRect(imageViews.size());
            animateToPosition(addButton, r.left, r.top);
        }
    }

    private boolean appendView(View view) {
        if (imageViews.size() >= 9)
            return false;
        imageViews.add(view);

        addView(view);
        // Before the first layout the width is 0 and getItemRect would be meaningless, so
        // placement is left to onSizeChanged.
        if (getWidth() > 0) {
            Rect rect = getItemRect(imageViews.size() - 1);
            animateToPosition(view, rect.left, rect.top);
        }

        if (imageViews.size() >= 9) {
            addButton.setVisibility(View.GONE);
        } else if (getWidth() > 0) {
            Rect rect = getItemRect(imageViews.size());
            animateToPosition(addButton, rect.left, rect.top);
        }

        return true;
    }

    private void animateToPosition(View view, int x, int y) {
        // Any move still running is cancelled first so two animations never drive the same view.
        cancelAnimation(view);

        Animator animator = CommonUtils.animateMoveTo(view, x, y, 200);

        // The add button has no ItemHolder, so its animator is kept in its own tag.
        if (view == addButton) {
            addButton.setTag(animator);
        } else {
            ItemHolder h = (ItemHolder) view.getTag();
            h.animator = animator;
        }
    }

    private void cancelAnimation(View view) {
        Animator animator;
        if (view == addButton) {
            animator = (Animator) view.getTag();
            view.setTag(null);
        } else {
            ItemHolder h = (ItemHolder) view.getTag();
            animator = h.animator;
            h.animator = null;
        }
        if (animator != null) {
            animator.cancel();
        }
    }

    private Rect getItemRect(int position) {
        // With width 320, no padding and itemWidth 100 there are 3 columns, so position 4 lands at
        // column 1, row 1: left 100, top itemHeight.
        int column = (getWidth() - getPaddingLeft() - getPaddingRight()) / itemWidth;
        if (column < 1)
            column = 1;
        int col = position % column;
        int row = position / column;

        int left, top;
        left = col * itemWidth + getPaddingLeft();
        top = row * itemHeight + getPaddingTop();
        return new Rect(left, top, left + itemWidth, top + itemHeight);
    }

}
