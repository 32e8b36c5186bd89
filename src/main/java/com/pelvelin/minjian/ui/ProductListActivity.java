/*
 * Pages of 20 products are fetched at a time. A reload starts at offset 0 and replaces the rows,
 * while load-more starts at the current row count and appends. The swipe-refresh gesture and the
 * list's load-more callback both go through refresh and loadProducts to onProductsLoaded, which
 * also stops both loading indicators. Each row's follow button toggles the favorite state through
 * the API and relabels itself when the call succeeds.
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
import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.Product;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ProductListResponse;
import com.pelvelin.minjian.ui.view.SwipeListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged product list filtered by the label, name, category and owner extras, with
 * pull-to-refresh and load-more.
 */
@EActivity(R.layout.activity_productlist)
public class ProductListActivity extends BaseToolbarActivity {
    /**
     * Passed to the product query as given; ownerIdFilter 0 means no owner filter and is sent as
     * null.
     */
    @Extra String labelFilter;
    @Extra String nameFilter;
    @Extra String categoryFilter;
    @Extra int ownerIdFilter;
    @Extra String titleText;

    @ViewById
    SwipeListView listView;
    @ViewById
    SwipeRefreshLayout refreshLayout;
    @ViewById
    TextView titleView;

    @Bean ApiClient apiClient;
    @Bean DialogHelper dialog;

    /**
     * Binds owner details, price, up to three images and the follow button for each product in the
     * outer products list.
     */
    public class ProductAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ProductViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate( R.layout.list_product_small_view, null);
                holder = new ProductViewHolder();
                holder.image = (SimpleDraweeView)convertView.findViewById(R.id.head_image);
                holder.nickName = (TextView)convertView.findViewById(R.id.nick_name);
                holder.profession = (TextView) convertView.findViewById(R.id.profession);
                holder.introduce = (TextView) convertView.findViewById(R.id.simple_introduce);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.unit = (TextView) convertView.findViewById(R.id.unit);
                holder.attention = (TextView) convertView.findViewById(R.id.attention);
                holder.image1 = (SimpleDraweeView)convertView.findViewById(R.id.image1);
                holder.image2 = (SimpleDraweeView) convertView.findViewById(R.id.image2);
                holder.image3 = (SimpleDraweeView) convertView.findViewById(R.id.image3);
                holder.title = (TextView)convertView.findViewById(R.id.product_title);
                holder.description = (TextView)convertView.findViewById(R.id.product_desc);
                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder)convertView.getTag();
            }

            Product product = products.get(position);

            // A null URI is set when there is no head image, so a recycled row does not keep the
            // previous owner's picture.
            if (product.OwnerHeadImage != null) {
                String imageUrl = UrlBuilder.userHeadImageUrlAt(apiClient.getApi(), product.OwnerId, product.OwnerHeadImage.Id);
                holder.image.setImageURI(Uri.parse(imageUrl));
            } else {
                holder.image.setImageURI((Uri) null);
            }
            holder.nickName.setText(product.OwnerNickname);
            holder.profession.setText(product.OwnerProfession);
            holder.introduce.setText(product.OwnerSimpleIntroduce);
            // Price is divided by 100 before formatting; for example, 1999 becomes 19.99.
            holder.price.setText(getString(R.string.format_price, product.Price / 100.0f));
            holder.unit.setText(product.Unit);

            // The label is chosen from IsFavorite on each bind, so recycled rows show the current
            // product's state.
            holder.attention.setText(product.IsFavorite ? R.string.already_attention : R.string.add_attention);
            // The product is stored as the tag so onFavoriteClick can recover it from the clicked
            // view, and the flipped IsFavorite lands on the same object held in products.
            holder.attention.setTag(product);
            holder.attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFavoriteClick(v);
                }
            });

            // recycled rows may have hidden image views, so show them again when used
            if (product.Images.size() > 0) {
                holder.image1.setVisibility(View.VISIBLE);
                holder.image1.setImageURI(Uri.parse(UrlBuilder.productImageUrlAt(apiClient.getApi(), product.Id, product.Images.get(0).Id)));
            } else
                holder.image1.setVisibility(View.GONE);

            // Image slots 1 to 3 show Images entries 0 to 2, and entries past the third are not
            // shown. With two images, image1 and image2 are visible and image3 is GONE.
            if (product.Images.size() > 1) {
                holder.image2.setVisibility(View.VISIBLE);
                holder.image2.setImageURI(Uri.parse(UrlBuilder.productImageUrlAt(apiClient.getApi(), product.Id, product.Images.get(1).Id)));
            } else
                holder.image2.setVisibility(View.GONE);

            if (product.Images.size() > 2) {
                holder.image3.setVisibility(View.VISIBLE);
                holder.image3.setImageURI(Uri.parse(UrlBuilder.productImageUrlAt(apiClient.getApi(), product.Id, product.Images.get(2).Id)));
            } else
                holder.image3.setVisibility(View.GONE);

            holder.title.setText(product.Name);
            holder.description.setText(product.Description);

            return convertView;
        }

        public final class ProductViewHolder {
            SimpleDraweeView image;
            TextView nickName;
            TextView profession;
            TextView introduce;
            TextView price;
            TextView unit;
            TextView attention;

            SimpleDraweeView image1;
            SimpleDraweeView image2;
            SimpleDraweeView image3;
            TextView title;
            TextView description;
        }
    }

    /**
     * Owns the rows shown by the adapter; it is only changed in onProductsLoaded and by favorite
     * toggles on its elements.
     */
    List<Product> products = new ArrayList<Product>();
    ProductAdapter adapter;

    @AfterViews
    void init() {
        // An empty title is used when no title text was given.
        initToolbar((titleText != null && !titleText.isEmpty()) ? titleText : "", true);

        adapter = new ProductAdapter();
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(true);
            }
        });
        // Load-more appends a page by calling refresh(false), while the swipe gesture above
        // reloads from the start.
        listView.setLoadMoreListen(new SwipeListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                refresh(false);
            }
        });
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetail(position);
            }
        });

        // The first load does not come from a gesture, so the refresh spinner is turned on by
        // hand.
        refreshLayout.setRefreshing(true);
        refresh(true);
    }

    void openDetail(int position) {
        // The detail screen receives only the product Id.
        Product product = products.get(position);
        ProductDetailActivity_.intent(this)
                .withProductId(product.Id)
                .start();
    }

    void refresh(boolean reload) {
        loadProducts(reload);
    }

    void loadProducts(boolean reload) {
        // For example, with 40 rows loaded, load-more asks for 20 products starting at offset 40,
        // while a reload asks from offset 0.
        int skip = reload ? 0 : products.size();
        onProductsLoaded(reload,
                apiClient.getApi().getProductList(
                        skip, 20, ownerIdFilter != 0 ? ownerIdFilter : null, nameFilter, false, labelFilter, categoryFilter));
    }

    void close() {
        finish();
    }

    @UiThread
    void onProductsLoaded(boolean reload, ProductListResponse response) {
        // Both indicators are stopped before the error check, so a failed call does not leave a
        // spinner running.
        refreshLayout.setRefreshing(false);
        listView.finishLoading();

        if (BaseResponse.hasError(response)) {
            dialog.showToast(BaseResponse.getErrorMessage(response));
        } else {
            // Rows are cleared only once a reload succeeds, so a failed refresh keeps the old
            // list. An empty first page also shows a fixed toast.
            if (reload) {
                products.clear();
                if (response.DataList.size() == 0) {
                    dialog.showToast("没有你想要的商品");
                }
            }

            products.addAll(response.DataList);
            adapter.notifyDataSetChanged();
        }
    }

    void onFavoriteClick(View sender) {
        // The current IsFavorite decides whether the favorite is removed or added; the product is
        // left unchanged until the response arrives.
        Product product = (Product)sender.getTag();
        BaseResponse response = product.IsFavorite ?
                apiClient.getApi().removeFavorite(product.Id) :
                apiClient.getApi().addFavorite(product.Id);
        onFavoriteToggled(response, product, sender);
    }

    @UiThread
    void onFavoriteToggled(BaseResponse response, Product product, View sender) {
        if (response != null) {
            if (!BaseResponse.hasError(response)) {
                product.IsFavorite = !product.IsFavorite;
                ((TextView)sender).setText(product.IsFavorite ? R.string.already_attention : R.string.add_attention);
            } else {
                if(response.ResponseStatus.Message != null) {
                    dialog.showToast(response.ResponseStatus.Message);
                } else{
                    dialog.showToast("关注/取消关注操作异常，请重试");
                }
            }
        }
    }
}
