/*
 * Lists the user's orders in two tabs, ongoing and completed, with pull-to-refresh and load-more
 * paging. Each page is fetched on a background thread and handled on the UI thread. A refresh
 * clears both lists first, and every order in the page is sorted into one of the two lists by
 * status. The adapter and the click listener both read whichever list showingOngoing selects.
 * Switching tabs only swaps that flag and redraws, without a new request.
 */
package com.pelvelin.minjian.ui;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.UserOrder;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.GetOrdersResponse;
import com.pelvelin.minjian.order.OrderStatus;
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

/**
 * The order list include invert and owner
 */
@EActivity(R.layout.activity_order_list)
public class OrderListActivity extends BaseToolbarActivity {

    @ViewById
    TextView completedTab;
    @ViewById
    TextView ongoingTab;
    @ViewById
    View ongoingIndicator;
    @ViewById
    View completedIndicator;
    @ViewById
    SwipeRefreshLayout refreshLayout;
    @ViewById
    SwipeListView orderList;
    @Bean
    DialogHelper dialogHelper;
    /**
     * Chosen by the caller: true loads orders received as owner through getOwnerOrders and opens
     * OrderOwnerDetail_, while false loads the user's own orders through getOrderPage and opens
     * OrderDetailActivity_.
     */
    @Extra
    public boolean ownerMode;
    int page = 0;
    /**
     * Both lists together hold every order loaded so far, and their combined size is the offset
     * for the next page.
     */
    private List<UserOrder> ongoingOrders = new ArrayList<>();
    private List<UserOrder> completedOrders = new ArrayList<>();
    /**
     * Selects which list the adapter and the click listener read; after changing it,
     * notifyDataSetChanged must be called so the rows match the new list.
     */
    private boolean showingOngoing = true;

    static class OrderViewHolder {
        ImageView ownerAvatar;
        TextView ownerNameText;
        SimpleDraweeView productImage;
        TextView productNameText;
        TextView produceDaysText;
        TextView priceText;
        TextView statusText;
        TextView quantityText;
    }

    /**
     * Every method picks its list through showingOngoing, so the row count, items and ids always
     * come from the same visible tab.
     */
    BaseAdapter orderAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return showingOngoing ? ongoingOrders.size() : completedOrders.size();
        }

        @Override
        public Object getItem(int position) {
            return showingOngoing ? ongoingOrders.get(position) : completedOrders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return showingOngoing ? ongoingOrders.get(position).Id : completedOrders.get(position).Id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UserOrder order = showingOngoing ? ongoingOrders.get(position) : completedOrders.get(position);

            OrderViewHolder holder;
            // A new row is inflated only when there is no view to recycle; its child views are
            // looked up once and kept in a holder on the view's tag.
            if (convertView == null) {
                convertView = View.inflate(OrderListActivity.this, R.layout.list_item_order, null);
                holder = new OrderViewHolder();
                convertView.setTag(holder);

                holder.ownerAvatar = (ImageView) convertView.findViewById(R.id.owner_head);
                holder.ownerNameText = (TextView) convertView.findViewById(R.id.owner_name);

                holder.productImage = (SimpleDraweeView) convertView.findViewById(R.id.product_image);
                holder.productNameText = (TextView) convertView.findViewById(R.id.product_name);
                holder.produceDaysText = (TextView) convertView.findViewById(R.id.produce_days_value);
                holder.priceText = (TextView) convertView.findViewById(R.id.product_price_value);
                holder.statusText = (TextView) convertView.findViewById(R.id.order_status);
                holder.quantityText = (TextView) convertView.findViewById(R.id.product_count);
            }

            // Read back from the tag on both paths, so a recycled row reuses the views it looked
            // up when it was created.
            holder = (OrderViewHolder) convertView.getTag();
            holder.productImage.setImageURI(Uri.parse(UrlBuilder.productHeadImageUrl(appState.getApi(), order.ProductId)));
            holder.ownerAvatar.setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(appState.getApi(), order.OwnerId)));
            holder.ownerNameText.setText(order.OwnerNickname);
            holder.productNameText.setText(order.Name);
            holder.produceDaysText.setText(getString(R.string.format_day, order.ProduceDays));
            // The row shows the order's total Price, divided by 100 for display, not the unit
            // product price.
            holder.priceText.setText(getString(R.string.home_small_product_price, order.Price / 100f));
            holder.statusText.setText(OrderStatus.getStatusName(order.Status));
            holder.quantityText.setText(String.format("X%d", order.Quantity));

            return convertView;
        }
    };

    @AfterViews
    void init() {
        initToolbar("我的订单", true);

        orderList.setAdapter(orderAdapter);
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is resolved against the list currently shown, the same way the
                // adapter resolves it.
                UserOrder order;
                if (showingOngoing)
                    order = ongoingOrders.get(position);
                else
                    order = completedOrders.get(position);

                if (ownerMode) {
                    OrderOwnerDetail_.builder(OrderListActivity.this).setUserOrder(order).start();
                } else {
                    OrderDetailActivity_.builder(OrderListActivity.this).setUserOrder(order).start();
                }
            }
        });
        orderList.setLoadMoreListen(new SwipeListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more appends: passing false makes the offset the number of orders already
                // loaded.
                loadOrders(false);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders(true);
            }
        });

        // show the refresh view
        refreshLayout.setRefreshing(true);
        // The first load is a refresh, starting from offset 0.
        loadOrders(true);
    }

    @Click
    void ongoingTab() {
        // Tapping the tab that is already selected only reapplies the colors; switching flips the
        // flag and redraws from the other list.
        if (showingOngoing) {
            ongoingTab.setTextColor(Color.rgb(253, 102, 0));
            completedTab.setTextColor(Color.rgb(40, 40, 40));
        } else {
            showingOngoing = true;

            ongoingTab.setTextColor(Color.rgb(253, 102, 0));
            completedTab.setTextColor(Color.rgb(40, 40, 40));

            orderAdapter.notifyDataSetChanged();
        }

        ongoingIndicator.setVisibility(View.VISIBLE);
        completedIndicator.setVisibility(View.INVISIBLE);
    }

    @Click
    void completedTab() {
        // Mirrors ongoingTab: only a real switch changes showingOngoing and redraws the list.
        if (showingOngoing) {
            showingOngoing = false;

            ongoingTab.setTextColor(Color.rgb(40, 40, 40));
            completedTab.setTextColor(Color.rgb(253, 102, 0));

            orderAdapter.notifyDataSetChanged();
        } else {
            ongoingTab.setTextColor(Color.rgb(40, 40, 40));
            completedTab.setTextColor(Color.rgb(253, 102, 0));
        }

        ongoingIndicator.setVisibility(View.INVISIBLE);
        completedIndicator.setVisibility(View.VISIBLE);
    }

    @Background
    void loadOrders(boolean refresh) {
        // fetchOrders is also a background method, so this call queues it as a separate background
        // task.
        fetchOrders(refresh);
    }

    @Background
    void fetchOrders(boolean refresh) {
        GetOrdersResponse response;
        // The offset is 0 on refresh and otherwise the count already loaded; for example, 20
        // ongoing plus 5 completed gives offset 25, with a page size of 20.
        if (ownerMode)
            response = appState.getApi().getOwnerOrders((refresh ? 0 : ongoingOrders.size() + completedOrders.size()), 20);
        else
            response = appState.getApi().getOrderPage((refresh ? 0 : ongoingOrders.size() + completedOrders.size()), 20);
        handleOrdersResponse(response, refresh);
    }

    @UiThread
    void handleOrdersResponse(GetOrdersResponse response, boolean refresh) {
        // Both loading indicators are stopped before the error check, so a failed request does not
        // leave them spinning.
        refreshLayout.setRefreshing(false);
        orderList.finishLoading();

        if (BaseResponse.hasError(response)) {
            dialogHelper.showToast(BaseResponse.getErrorMessage(response));
        } else {
            // The lists are cleared only once the refresh has succeeded, so a failed refresh keeps
            // the old rows.
            if (refresh) {
                ongoingOrders.clear();
                completedOrders.clear();
            }

            for (int i = 0; i < response.DataList.size(); i++) {
                // Status 5 and above goes to the completed tab and anything lower to the ongoing
                // tab, so one page can add rows to both lists.
                if (response.DataList.get(i).Status >= 5)
                    completedOrders.add(response.DataList.get(i));
                else
                    ongoingOrders.add(response.DataList.get(i));
            }
            orderAdapter.notifyDataSetChanged();
        }
    }
}
