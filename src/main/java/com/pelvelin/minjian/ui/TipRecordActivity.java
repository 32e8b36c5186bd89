/*
 * Shows a paged list of tip orders with pull-to-refresh and load-more. initView binds the adapter
 * to the SwipeListView and wires the bottom-of-list listener to refresh(false) and the pull
 * gesture to refresh(true). It then shows the spinner and starts the first load. fetchOrders
 * requests a page of 20 off the UI thread, and handleOrders stops both loading indicators and
 * either replaces or appends the rows.
 */
package com.pelvelin.minjian.ui;

import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.UserOrder;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.GetOrdersResponse;
import com.pelvelin.minjian.ui.view.SwipeListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.activity_tip_record)
public class TipRecordActivity extends BaseToolbarActivity {

    @Bean
    DialogHelper toast;

    @ViewById
    SwipeRefreshLayout refreshLayout; // 下拉刷新动作view

    @ViewById
    SwipeListView orderList;

    /**
     * The adapter's only data source; its size is also the skip count for the next page.
     */
    private List<UserOrder> orders = new ArrayList<UserOrder>();

    @AfterViews
    void initView() {
        initToolbar("打赏记录", true);
        // 给自定义listview配上适配器
        orderList.setAdapter(adapter);
        // 设置item点击事件
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


            }
        });

        // 设置滚动到底部监听事件
        orderList
                .setLoadMoreListen(new SwipeListView.OnLoadMoreListener() {

                    @Override
                    public void onLoadMore() {
                        refresh(false);

                    }

                });

        // 设置下拉刷新监听事件
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(true);
            }
        });

        // The spinner is shown by hand for the first load because setRefreshing does not fire
        // onRefresh; handleOrders turns it off again.
        refreshLayout.setRefreshing(true);

        // 从网络端加载数据
        refresh(true);

    }

    public boolean ownerMode;

    void refresh(boolean isRefresh) {
        this.fetchOrders(isRefresh);
    }

    @Background
    void fetchOrders(boolean isRefresh) {
        int skipCount;
        // Page size. A refresh asks for the first 20 rows; load-more skips what is already shown,
        // so with 40 rows loaded the next request is skip 40, max 20.
        int maxCount = 20;

        if (isRefresh) {
            skipCount = 0;
        } else {
            skipCount = orders.size();
        }

        GetOrdersResponse result = appState.getApi().getOrders(1, skipCount, maxCount);
        handleOrders(result, isRefresh);
    }

    @UiThread
    void handleOrders(GetOrdersResponse result, boolean isRefresh) {
        // Both indicators are stopped before the error check, so a failed request leaves neither
        // the spinner nor the footer running.
        refreshLayout.setRefreshing(false);
        // 关闭表尾
        orderList.finishLoading();

        if (BaseResponse.hasError(result)) {
            toast.showToast(BaseResponse.getErrorMessage(result));
        } else {
            // A refresh replaces the list and load-more appends to it; on an error nothing
            // changes.
            if (isRefresh)
                orders.clear();

            orders.addAll(result.DataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Click
    void backView() {
        finish();
    }

    // 刷新布控器（负责把数据跟视图绑定）
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the order's own Id rather than its position.
            return orders.get(position).Id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserOrder entity = orders.get(position);
            TipViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(TipRecordActivity.this, R.layout.list_item_tip, null);
                holder = new TipViewHolder();
                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.user_image);
                holder.userName = (TextView) convertView.findViewById(R.id.user_name);
                holder.price = (TextView) convertView.findViewById(R.id.tip);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(holder);
            } else {
                holder = (TipViewHolder) convertView.getTag();
            }

            // Each row shows the order owner's avatar and nickname.
            holder.avatar.setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(appState.getApi(), entity.OwnerId)));
            holder.userName.setText(entity.OwnerNickname);
            // Price is stored times 100; dividing as a float turns 2000 into 20.0 before it goes
            // into the price format string.
            holder.price.setText(getString(R.string.home_small_product_price, (float)entity.Price / 100));
            // Only the first ten characters of CreateTime are shown, so it must hold at least ten
            // characters or substring throws.
            holder.date.setText(entity.CreateTime.substring(0, 10));


            return convertView;
        }

    };

    static class TipViewHolder {
        SimpleDraweeView avatar;
        TextView userName;
        TextView price;
        TextView date;
    }

}
