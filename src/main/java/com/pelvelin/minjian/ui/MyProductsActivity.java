/*
 * Lists products filtered by ownerId, keyword, category and sortBy, with paging, pull-to-refresh,
 * and per-row delete and listing-state buttons. setupViews wires the listeners and starts a
 * reload. requestList fetches a page of 20, and onProductsLoaded merges it into the products list
 * that ProductAdapter draws from. Row buttons carry their position in a tag. Delete goes through
 * confirmDelete, deleteProduct and onDeleteResult and removes one row. The listing button goes
 * through confirmToggle, toggleValid and onToggleResult and reloads the whole list on success.
 */
package com.pelvelin.minjian.ui;

import android.content.DialogInterface;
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
import com.pelvelin.minjian.message.Product;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ProductListResponse;
import com.pelvelin.minjian.ui.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class MyProductsActivity extends BaseToolbarActivity
{
    /**
     * Adapter over the activity's products list; getItemId returns the index itself.
     */
    public class ProductAdapter extends BaseAdapter
    {

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ProductViewHolder holder;
            Product product;
            if(convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.list_product_view, null);
                holder = new ProductViewHolder();
                holder.productImage = (SimpleDraweeView)convertView.findViewById(R.id.product_image);
                holder.productName = (TextView)convertView.findViewById(R.id.product_name);
                holder.produceDays = (TextView)convertView.findViewById(R.id.produce);
                holder.priceValue = (TextView)convertView.findViewById(R.id.product_price_value);
                holder.onSellButton = (TextView)convertView.findViewById(R.id.on_sell);
                holder.deleteButton = convertView.findViewById(R.id.btn_delete);
                // Both button listeners are made once per inflated row and read the position from
                // the clicked button's tag, which getView resets on every bind.
                holder.onSellButton.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        // The tag holds the row position
                        Integer pos = (Integer)v.getTag();
                        confirmToggle(pos.intValue());
                    }
                });
                holder.deleteButton.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        Integer pos = (Integer)v.getTag();
                        confirmDelete(pos.intValue());
                    }
                });
                convertView.setTag(holder);
            } else
            {
                holder = (ProductViewHolder)convertView.getTag();
            }
            product = products.get(position);
            holder.productImage.setImageURI(Uri.parse(UrlBuilder.productImageUrl(appState.getApi(), product.Id)));
            holder.productName.setText(product.Name);
            // The integer price is divided by 100 before formatting, so 1250 is passed as 12.5.
            holder.priceValue.setText(getString(R.string.home_small_product_price, new Object[] {
                Float.valueOf((float)product.Price / 100F)
            }));
            // Both tags are rewritten because a recycled row may now stand at another position.
            holder.deleteButton.setTag(Integer.valueOf(position));
            holder.onSellButton.setTag(Integer.valueOf(position));
            // The button text is chosen from IsValid on every bind, so a recycled row never keeps
            // the previous product's label.
            if(product.IsValid)
                holder.onSellButton.setText(" 下架 ");
            else
                holder.onSellButton.setText(" 上架 ");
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

        public final class ProductViewHolder
        {

            SimpleDraweeView productImage;
            TextView productName;
            TextView produceDays;
            TextView priceValue;
            TextView onSellButton;
            View deleteButton;

            public ProductViewHolder()
            {
            }
        }
    }


    /**
     * Toolbar title, passed to initToolbar as is.
     */
    String title;
    /**
     * Zero means no owner filter; requestList then sends null.
     */
    int ownerId;
    String keyword;
    String category;
    String sortBy;
    SwipeRefreshLayout refreshLayout;
    SwipeListView listView;
    DialogHelper dialogHelper;
    ProductAdapter adapter;
    List<Product> products;

    public MyProductsActivity()
    {
        products = new ArrayList<>();
    }

    void setupViews()
    {
        initToolbar(title, true);
        adapter = new ProductAdapter();
        // The empty view is set before the adapter, so the list shows it while products is empty.
        listView.setEmptyView(findViewById(R.id.empty_view));
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh()
            {
                loadData(true);
            }
        });        
        
        listView.setLoadMoreListen(new SwipeListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore()
            {
                loadData(false);
            }
        });        
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id)
            {
                openProduct(position);
            }
        });
        // setRefreshing does not fire the refresh listener, so the spinner is shown and the first
        // load is started by hand.
        refreshLayout.setRefreshing(true);
        loadData(true);
    }

    void openProduct(int position)
    {
        Product product = products.get(position);
        ProductDetailActivity_.intent(this).withProductId(product.Id).start();
    }

    void loadData(boolean reload)
    {
        requestList(reload);
    }

    /**
     * Pages hold 20 items; e.g. with 40 loaded, load-more requests 20 starting at 40. An ownerId
     * of 0 is sent as null.
     */
    void requestList(boolean reload)
    {
        // A reload starts at the first item, otherwise the next page follows the loaded items
        onProductsLoaded(reload, appState.getApi().getProductList(reload ? 0 : products.size(), 20, ownerId != 0 ? Integer.valueOf(ownerId) : null, keyword, false, category, sortBy));
    }

    void close()
    {
        finish();
    }

    /**
     * reload=true clears the list before adding the results.
     */
    void onProductsLoaded(boolean reload, ProductListResponse result)
    {
        // Both indicators stop before the outcome is checked, so an error also ends the spinner
        // and the load-more state.
        refreshLayout.setRefreshing(false);
        listView.finishLoading();
        if(BaseResponse.hasError(result))
        {
            dialogHelper.showToast(BaseResponse.getErrorMessage(result));
        } else
        {
            if(reload)
            {
                products.clear();
                // Only an empty reload shows the toast; an empty load-more adds nothing and shows
                // none.
                if(result.DataList.size() == 0)
                    dialogHelper.showToast("没有你想要的商品");
            }
            products.addAll(result.DataList);
            adapter.notifyDataSetChanged();
        }
    }

    private void confirmDelete(final int position)
    {
        dialogHelper.hideProgress();
        // On confirmation the listener runs deleteProduct with the position captured here.
        dialogHelper.showConfirmById(R.string.delete_product, R.string.dis_myProduct_message, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int w)
            {
                deleteProduct(position);
            }
        });
    }

    void deleteProduct(final int position)
    {
        // The server delete uses the product's Id; the position is passed along only to drop the
        // local row.
        onDeleteResult(appState.getApi().deleteProduct(products.get(position).Id), position);
    }

    void onDeleteResult(BaseResponse result, int position)
    {
        String error = BaseResponse.getErrorMessage(result);
        // A non-null error message counts as failure; it is shown in a dialog and the row is kept.
        if(error != null)
        {
            dialogHelper.showMessage(getString(R.string.dis_myProduct_error), error);
        } else
        {
            // Later rows shift down by one; notifyDataSetChanged rebinds them so their tags match
            // their new positions.
            products.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    private void confirmToggle(final int position)
    {
        dialogHelper.hideProgress();
        // The dialog's title and message are picked from the current IsValid, but both dialogs
        // confirm into the same toggleValid.
        if(products.get(position).IsValid)
            dialogHelper.showConfirmById(R.string.off, R.string.off_solves, new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int w)
                {
                    toggleValid(position);
                }
            });
        else
            dialogHelper.showConfirmById(R.string.on, R.string.on_solves, new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int w)
                {
                    toggleValid(position);
                }
            });
    }

    void toggleValid(final int position)
    {
        // Sends the opposite of the current flag, e.g. IsValid true sends false; the local product
        // is not changed here.
        onToggleResult(appState.getApi().setProductValid(products.get(position).Id, !products.get(position).IsValid), position);
    }

    void onToggleResult(BaseResponse result, int position)
    {
        if(BaseResponse.hasError(result))
        {
            dialogHelper.showToast(BaseResponse.getErrorMessage(result));
        } else
        {
            // On success the whole list is reloaded from the first item, so the new flag and
            // button label come from fresh data; on error the list is unchanged.
            loadData(true);
        }
    }

    void publishProduct()
    {
        // Opens the publishing screen with no extras.
        PublishProductActivity_.newIntentBuilder(this).start();
    }
}
