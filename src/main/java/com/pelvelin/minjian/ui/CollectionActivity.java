/*
 * Shows collected products in a paged, pull-to-refresh list where each row can be opened or
 * removed. setupViews wires the refresh, load-more and click listeners and starts the first
 * reload. loadData and requestList fetch a page and hand it to onProductsLoaded, which fills the
 * shared products list that CollectionAdapter draws from. A row's delete button goes through
 * confirmDelete, deleteProduct and onDeleteResult, which drops the row. The adapter, the paging
 * offset and the delete path all index into that one list, so every change to it is followed by
 * notifyDataSetChanged.
 */
package com.pelvelin.minjian.ui;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.Product;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ProductListResponse;
import com.pelvelin.minjian.ui.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseToolbarActivity
{
    /**
     * Adapter over the activity's products list; positions double as ids, so getItemId(3) returns
     * 3.
     */
    public class CollectionAdapter extends BaseAdapter
    {

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CollectionViewHolder holder;
            Product product;
            if(convertView == null)
            {
                // A row and its holder are built only when no recycled view is given; the delete
                // listener is attached once here and reads the position from the button's tag at
                // click time.
                convertView = getLayoutInflater().inflate(R.layout.list_item_concern, null);
                holder = new CollectionViewHolder();
                holder.productImage = (SimpleDraweeView)convertView.findViewById(R.id.product_image);
                holder.productName = (TextView)convertView.findViewById(R.id.product_name);
                holder.label1 = (TextView)convertView.findViewById(R.id.product_label_1);
                holder.label2 = (TextView)convertView.findViewById(R.id.product_label_2);
                holder.label3 = (TextView)convertView.findViewById(R.id.product_label_3);
                holder.priceValue = (TextView)convertView.findViewById(R.id.product_price_value);
                holder.deleteButton = convertView.findViewById(R.id.btn_delete);
                holder.deleteButton.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        // The tag holds the row position
                        Integer pos = (Integer)v.getTag();
                        confirmDelete(pos.intValue());
                    }
                });
                convertView.setTag(holder);
            } else
            {
                // A recycled row reuses the holder stored in its tag, so the view lookups are
                // skipped.
                holder = (CollectionViewHolder)convertView.getTag();
            }
            product = products.get(position);
            holder.productImage.setImageURI(Uri.parse(UrlBuilder.productImageUrl(appState.getApi(), product.Id)));
            holder.productName.setText(product.Name);
            // Only as many labels as the product has are set, up to three; the others are cleared
            // so a recycled row does not keep another product's labels.
            holder.label1.setText("");
            holder.label2.setText("");
            holder.label3.setText("");
            if(product.Labels.size() > 0)
                holder.label1.setText((new StringBuilder(" ")).append(product.Labels.get(0)).append(" ").toString());
            if(product.Labels.size() > 1)
                holder.label2.setText((new StringBuilder(" ")).append(product.Labels.get(1)).append(" ").toString());
            if(product.Labels.size() > 2)
                holder.label3.setText((new StringBuilder(" ")).append(product.Labels.get(2)).append(" ").toString());
            // The integer price is divided by 100 before formatting, so a Price of 1250 is passed
            // as 12.5.
            holder.priceValue.setText(getString(R.string.home_small_product_price, new Object[] {
                Float.valueOf((float)product.Price / 100F)
            }));
            // The tag is reset on every bind because a recycled row may now stand at a different
            // position than when its listener was made.
            holder.deleteButton.setTag(Integer.valueOf(position));
            return convertView;
        }

        @Override
        public int getCount()
        {
            return products.size();
        }

        @Override
        public Object getItem(int p)
        {
            return products.get(p);
        }

        @Override
        public long getItemId(int p)
        {
            return (long)p;
        }

        public final class CollectionViewHolder
        {

            SimpleDraweeView productImage;
            TextView productName;
            TextView label1;
            TextView label2;
            TextView label3;
            TextView priceValue;
            View deleteButton;

            public CollectionViewHolder()
            {
            }
        }
    }


    /**
     * Zero means no owner filter: requestList then sends null instead of the id.
     */
    int ownerId;
    String keyword;
    String category;
    String sortBy;
    SwipeRefreshLayout refreshLayout;
    SwipeListView productList;
    DialogHelper dialogHelper;
    CollectionAdapter adapter;
    /**
     * Shared by the adapter, the paging offset and the delete path; created in the constructor, so
     * it is never null.
     */
    List<Product> products;

    public CollectionActivity()
    {
        products = new ArrayList<>();
    }

    public void setupViews()
    {
        initToolbar(getString(R.string.mine_collection), true);
        adapter = new CollectionAdapter();
        productList.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh()
            {
                loadData(true);
            }
        });
        productList.setLoadMoreListen(new SwipeListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore()
            {
                loadData(false);
            }
        });
        productList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id)
            {
                openProduct(position);
            }
        });
        // setRefreshing does not itself fire the refresh listener, so the spinner is shown and the
        // first reload is started by hand.
        refreshLayout.setRefreshing(true);
        loadData(true);
    }

    void openProduct(int position)
    {
        // Opens the detail screen for the product at the clicked index, passing only its Id.
        Product product = products.get(position);
        ProductDetailActivity_.intent(this).withProductId(product.Id).start();
    }

    void loadData(boolean reload)
    {
        requestList(reload);
    }

    /**
     * Pages hold 10 items; e.g. with 23 products loaded, load-more asks for 10 starting at 23. An
     * ownerId of 0 is sent as null.
     */
    void requestList(boolean reload)
    {
        // A reload starts at the first item, otherwise the next page follows the loaded items
        onProductsLoaded(reload, appState.getApi().getProductList(reload ? 0 : products.size(), 10, ownerId != 0 ? Integer.valueOf(ownerId) : null, keyword, true, category, sortBy));
    }

    @Override
    protected void setupNavigation(Toolbar toolBar)
    {
        // Back leaves with RESULT_CANCELED and closes the screen.
        toolBar.setNavigationIcon(R.drawable.back);
        toolBar.setNavigationOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * reload: true replaces the list, false adds the new page to the end.
     */
    void onProductsLoaded(boolean reload, ProductListResponse result)
    {
        // Both loading indicators are stopped before the outcome is checked, so they also stop on
        // error.
        refreshLayout.setRefreshing(false);
        productList.finishLoading();
        // On error the list is left as it was and only the message is shown.
        if(BaseResponse.hasError(result))
        {
            dialogHelper.showToast(BaseResponse.getErrorMessage(result));
        } else
        {
            if(reload)
            {
                products.clear();
                // An empty reload clears the list and shows a toast; an empty load-more adds
                // nothing and shows none.
                if(result.DataList.size() == 0)
                    dialogHelper.showToast("您还没有收藏过商品");
            }
            products.addAll(result.DataList);
            adapter.notifyDataSetChanged();
        }
    }

    private void confirmDelete(final int position)
    {
        // Any progress dialog from the helper is hidden before the confirmation appears; the
        // listener runs deleteProduct with the position captured here.
        dialogHelper.hideProgress();
        dialogHelper.showConfirmById(R.string.dis_collect, R.string.dis_product_message, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int w)
            {
                deleteProduct(position);
            }
        });
    }

    void deleteProduct(final int position)
    {
        // The favorite is removed by the product's Id; the position is passed along only to drop
        // the local row afterward.
        onDeleteResult(appState.getApi().removeFavorite(products.get(position).Id), position);
    }

    void onDeleteResult(BaseResponse result, int position)
    {
        String error = BaseResponse.getErrorMessage(result);
        // A non-null error message counts as failure; the row stays and the message is shown in a
        // dialog.
        if(error != null)
        {
            dialogHelper.showMessage(getString(R.string.dis_collect_error), error);
        } else
        {
            // Removing by index shifts later rows down by one; notifyDataSetChanged rebinds them
            // so their button tags match their new positions.
            products.remove(position);
            adapter.notifyDataSetChanged();
        }
    }
}
