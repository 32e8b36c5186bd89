/*
 * Shows a product's comments as a paged list below a header that holds the product's cover, name,
 * cycle and price, all taken from intent extras. loadComments sets or keeps commentOffset and
 * starts loadCommentPage on a background thread. That method fetches 20 comments from the offset
 * and hands the response to showComments on the UI thread. showComments replaces or extends
 * comments, moves commentOffset to the list size and tells CommentAdapter to redraw.
 * Pull-to-refresh reloads from offset zero after one second, and scrolling and then coming to rest
 * loads the next page unless a load is already running.
 */
package com.pelvelin.minjian.ui;

import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.ProductComment;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ProductCommentResponse;
import com.pelvelin.minjian.ui.view.SwipeListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.activity_order_comment)
public class ProductCommentActivity extends BaseToolbarActivity {
    @Extra
    int productId;
    @Extra
    String productName;
    @Extra
    String productCycle;
    @Extra
    String productPrice;

    @Bean
    DialogHelper toaster;

    @ViewById(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    @ViewById(R.id.list)
    SwipeListView listView;

    SimpleDraweeView coverImage;
    TextView productNameView;
    TextView productCycleView;
    TextView productPriceView;

    CommentAdapter adapter;
    /**
     * True from loadComments until showComments runs, so the scroll listener does not start a
     * second page while one is still being fetched.
     */
    boolean loading;
    List<ProductComment> comments = new ArrayList<ProductComment>();
    /**
     * Set by every scroll callback and cleared when a page load starts, so one scroll followed by
     * rest triggers at most one load.
     */
    boolean scrolledDown = false;
    /**
     * Index of the next comment to request. After each non-empty page it equals comments.size(),
     * so two full pages of 20 leave it at 40.
     */
    int commentOffset = 0;

    @Click(R.id.close)
    void close() {
        finish();
    }



    @AfterViews
    void setupViews() {
        initToolbar(getString(R.string.comment_title), true);

        adapter = new CommentAdapter();
        final View header = getLayoutInflater().inflate(R.layout.order_comment_head, null);
        coverImage = (SimpleDraweeView)  header.findViewById(R.id.cover);
        productNameView = (TextView) header.findViewById(R.id.product_name);
        productCycleView = (TextView) header. findViewById(R.id.product_cycle);
        productPriceView = (TextView) header. findViewById(R.id.product_price);

        // The cover URL is built from productId alone. The other header texts are shown exactly as
        // the caller passed them.
        coverImage.setImageURI(Uri.parse(UrlBuilder.productHeadImageUrl(MyApplication_.getInstance().getApi(), productId)));
        productNameView.setText(productName);
        productCycleView.setText(productCycle);
        productPriceView.setText(productPrice);

        listView.addHeaderView(header);
        listView.setAdapter(adapter);

        // The first page is requested before the listeners are attached, with refresh true so the
        // offset starts at 0.
        loadComments(true);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts after a one-second delay. The spinner is turned off right
                // after the request is started, not when the response arrives.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadComments(true);
                        refreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // A load starts only when the list comes to rest after moving and no page is in
                // flight. The scroll direction and position are not checked.
                if( scrolledDown && scrollState == SCROLL_STATE_IDLE && !loading ) {
                    scrolledDown = false;
                    loadComments(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                scrolledDown = true;
            }
        });
    }

    /**
     * Sets loading before the request goes out so that overlapping triggers are blocked. A refresh
     * also resets the offset so the first page is fetched again.
     */
    void loadComments( boolean refresh ) {
        loading = true;
        if( refresh ) {
            commentOffset = 0;
        }

        loadCommentPage(refresh, commentOffset);
    }

    @Background
    void loadCommentPage( boolean refresh, int offset ) {
        showComments(refresh, MyApplication_.getInstance().getApi().getProductComments(productId, productId, offset, 20));
    }

    @UiThread
    void showComments( boolean refresh, ProductCommentResponse response ) {
        // Cleared before the error check, so a failed request still lets the next scroll or
        // refresh try again.
        loading = false;
        if (BaseResponse.hasError(response)) {
            toaster.showToast(BaseResponse.getErrorMessage(response));
            return;
        }

        // An empty page shows a toast and leaves the list and the offset unchanged.
        if( response.DataList.size() == 0 ) {
            toaster.showToast("没有更多消息了");
        } else {
            if (refresh) {
                comments.clear();
                // On refresh the field is pointed at the response's own list, so later pages are
                // appended to that list. The adapter reads the field on each call and so sees the
                // new list.
                comments = response.DataList;
            } else {
                comments.addAll(response.DataList);
            }
            // Worked example: a refresh of 20 followed by a page of 7 leaves the offset at 27 for
            // the next request.
            commentOffset = comments.size();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the outer comments field on every call, so it follows the field when showComments
     * replaces the list.
     */
    public class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder viewHolder = null;
            // A new row is inflated only when no recycled view is passed in; its child views are
            // cached in a holder stored as the tag.
            if( convertView == null ) {
                convertView = getLayoutInflater().inflate(R.layout.list_comment, null);

                viewHolder = new CommentViewHolder();
                viewHolder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.comment_head_image);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.postTime = (TextView) convertView.findViewById(R.id.post_time);
                viewHolder.commentText = (TextView) convertView.findViewById(R.id.post_comment);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CommentViewHolder) convertView.getTag();
            }

            ProductComment comment = comments.get(position);
            viewHolder.headImage.setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(MyApplication_.getInstance().getApi(), comment.UserId)));
            viewHolder.userName.setText(comment.UserNickname);
            // The post time view is hidden on every row, recycled or new.
            viewHolder.postTime.setVisibility(View.GONE);
            viewHolder.commentText.setText(comment.UserComment);

            return convertView;
        }
    }

    /**
     * Holds the child views of one list row so that recycled rows skip findViewById.
     */
    private class CommentViewHolder {
        public SimpleDraweeView headImage;
        public TextView userName;
        public TextView postTime;
        public TextView commentText;
    }

}
