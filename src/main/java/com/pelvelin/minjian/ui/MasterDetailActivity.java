/*
 * Shows one master's profile as a list header above a paged list of that master's products, with
 * follow, chat and share actions. The master record comes from saved instance state in onCreate
 * or, failing that, from ObjectStore by masterId in setupViews. Every later step reads that
 * record, so setupViews must run after the views and masterId are set. Product pages of 20 flow
 * from loadProducts through onProductsLoaded into the products list, which productAdapter renders;
 * swipe-to-refresh restarts at offset 0 and load-more appends. Follow taps call the API and let
 * onFollowResult flip IsFollow and FansCount locally.
 */
package com.pelvelin.minjian.ui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.Product;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.GetMasterListResponse;
import com.pelvelin.minjian.message.response.ProductListResponse;
import com.pelvelin.minjian.ui.view.SwipeListView;
import com.pelvelin.minjian.utils.ObjectStore;

import java.util.ArrayList;
import java.util.List;

public class MasterDetailActivity extends BaseToolbarActivity {
	public static String TAG = MasterDetailActivity.class.getSimpleName();

	/**
	 * This key is used to fetch the master from ObjectStore when no saved state supplied one.
	 */
	long masterId;
	GetMasterListResponse.MasterInfo master;

	ApiClient dataManager;

	DialogHelper messageNotifier;

	SwipeRefreshLayout refreshLayout;
	SwipeListView listView;
	TextView chatButton;
	TextView followButton;

	SimpleDraweeView coverImage;
	TextView locationText;
	SimpleDraweeView userHeadImage;
	TextView simpleIntroduceText;
	TextView detailIntroduceText;
	TextView nickNameText;
	TextView professionText;
	TextView label1Text;
	TextView label2Text;
	TextView label3Text;

	/**
	 * Holds the product rows in list order without the header; ListView positions must be reduced
	 * by the header count before indexing it.
	 */
	private List<Product> products = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the master after recreation so setupViews skips the ObjectStore lookup; on a
		// fresh start master stays null here.
		if (savedInstanceState != null) {
			master = (GetMasterListResponse.MasterInfo) savedInstanceState.getSerializable("MasterInfo");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the master under the same key that onCreate reads back, which relies on
		// MasterInfo being Serializable.
		outState.putSerializable("MasterInfo", master);
	}

	void shareMaster() {
		// Sharing does nothing until a master is known.
		if (master != null) {
			OnekeyShare oks = new OnekeyShare();
			//关闭sso授权
			oks.disableSSOWhenAuthorize();
			String url = String.format("http://share.example/index.php/Master/index?id=%d", master.Id);
			String introduce = master.Introduce;
			// Caps the share text at 100 characters plus "..."; a 250-character introduce becomes
			// its first 100 characters followed by the ellipsis. A missing Introduce shares no text.
			introduce = introduce == null ? "" : introduce.length() > 100 ? introduce.substring(0, 100) + "..." : introduce;
			String img = String.format(UrlBuilder.userHeadImageUrl(dataManager.getApi(), master.Id));
			oks.setImageUrl(img);
			oks.setTitle(master.Nickname);
			oks.setText(introduce);
			oks.setUrl(url);
			oks.setSite(getString(R.string.app_name));
			// 启动分享GUI
			oks.show(this);
		}
	}

	void setupViews() {
		// A master restored in onCreate takes precedence over the ObjectStore entry.
		if (master == null) {
			master = (GetMasterListResponse.MasterInfo) ObjectStore.getInstance().get(masterId);
		}
		initToolbar(master.Nickname, true);

		// The header is inflated on its own and added to the list, so its child views are found on
		// it rather than on the activity.
		View header = View.inflate(this, R.layout.list_master_shop_head, null);
		coverImage = (SimpleDraweeView) header.findViewById(R.id.cover);
		locationText = (TextView) header.findViewById(R.id.location);
		userHeadImage = (SimpleDraweeView) header.findViewById(R.id.user_head);
		simpleIntroduceText = (TextView) header.findViewById(R.id.simple_introduce);
		detailIntroduceText = (TextView) header.findViewById(R.id.detail_introduce);
		nickNameText = (TextView) header.findViewById(R.id.nick_name);
		professionText = (TextView) header.findViewById(R.id.profession);
		label1Text = (TextView) header.findViewById(R.id.label1);
		label2Text = (TextView) header.findViewById(R.id.label2);
		label3Text = (TextView) header.findViewById(R.id.label3);

		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFollow();
			}
		});
		chatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConversationActivity_.newIntentBuilder(MasterDetailActivity.this)
						.withMemberId(master.Id)
                        .withMemberName(master.Nickname)
						.start();
			}
		});

		// The header is added before the adapter is set and from then on occupies position 0,
		// which is why click positions are offset further down.
		listView.addHeaderView(header);

		coverImage.setImageURI(Uri.parse(UrlBuilder.masterCoverUrl(dataManager.getApi(), master.Id)));
		userHeadImage.setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(dataManager.getApi(), master.Id)));
		updateFollowButton();
		locationText.setText(master.City);
		simpleIntroduceText.setText(master.SimpleIntroduce);
		detailIntroduceText.setText(master.Introduce);
		nickNameText.setText(master.Nickname);
		professionText.setText(master.Profession);
		// Up to three labels are shown and each missing slot is hidden; for example, two labels
		// fill label1 and label2 and hide label3.
		if (master.Labels.size() > 0) {
			label1Text.setText(master.Labels.get(0));
		} else {
			label1Text.setVisibility(View.GONE);
		}
		if (master.Labels.size() > 1) {
			label2Text.setText(master.Labels.get(1));
		} else {
			label2Text.setVisibility(View.GONE);
		}
		if (master.Labels.size() > 2) {
			label3Text.setText(master.Labels.get(2));
		} else {
			label3Text.setVisibility(View.GONE);
		}
		listView.setAdapter(productAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks on the header are ignored; with one header, position 3 opens
				// products.get(2).
				if (position >= listView.getHeaderViewsCount()) {
					Product product = products.get(position - listView.getHeaderViewsCount());
					ProductDetailActivity_.intent(MasterDetailActivity.this).withProductId(product.Id).start();
				}
			}
		});
		listView.setLoadMoreListen(new SwipeListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				refreshProducts(false);
			}
		});
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshProducts(true);
			}
		});
		// The spinner shows during the initial load, and onProductsLoaded turns it off.
		refreshLayout.setRefreshing(true);
		refreshProducts(true);
	}

	void updateFollowButton() {
		// The followed state gets an orange-red label and the unfollowed state a black one, each
		// with its own text.
		if (master.IsFollow) {
			followButton.setTextColor(Color.rgb(253, 54, 0));
			followButton.setText("已关注");
		} else {
			followButton.setTextColor(Color.rgb(0, 0, 0));
			followButton.setText("+关注");
		}
	}

	void toggleFollow() {
		BaseResponse response;
		// The current IsFollow picks the call: a master not yet followed gets a follow request,
		// and a followed one gets an unfollow.
		if (!master.IsFollow) {
			response = dataManager.getApi().followUser(master.Id);
		} else {
			response = dataManager.getApi().unfollowUser(master.Id);
		}
		onFollowResult(response);
	}

	void onFollowResult(BaseResponse response) {
		// A null response is ignored, and an error response shows the message and leaves the
		// follow state unchanged.
		if (response != null) {
			if (BaseResponse.hasError(response)) {
				messageNotifier.showError(response);
			} else {
				// Only after a successful call is the local state flipped and FansCount moved by
				// one; for example, 10 fans become 11 after a follow and 10 again after an
				// unfollow.
				master.IsFollow = !master.IsFollow;
				if (master.IsFollow) {
					master.FansCount += 1;
				} else {
					master.FansCount -= 1;
				}
				updateFollowButton();
			}
		}
	}

	void refreshProducts(boolean refresh) {
		loadProducts(refresh);
	}

	void loadProducts(boolean refresh) {
		// A refresh starts at 0, and load-more starts after the rows held; for example, 20 loaded
		// gives offset 20 and limit 20. The request filters by this master's Id, and the other
		// arguments are passed as null or false.
		int offset = refresh ? 0 : products.size();
		int limit = 20;
		onProductsLoaded(dataManager.getApi().getProductList(offset, limit, master.Id, null,
				false, null, null), refresh);
	}

	void onProductsLoaded(ProductListResponse response, boolean refresh) {
		// Both the swipe spinner and the load-more footer are stopped first, whether the load
		// succeeded or failed.
		refreshLayout.setRefreshing(false);
		listView.finishLoading();
		if (BaseResponse.hasError(response)) {
			messageNotifier.showToast(BaseResponse.getErrorMessage(response));
		} else {
			// Only a successful refresh replaces the rows; a failed one keeps what was shown.
			if (refresh) {
				products.clear();
			}
			products.addAll(response.DataList);
			productAdapter.notifyDataSetChanged();
		}
	}

	BaseAdapter productAdapter = new BaseAdapter() {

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
			// Item ids are product ids, not positions.
			return products.get(position).Id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Product product = products.get(position);
			// Views are looked up only when a row is first inflated; each of the three product
			// slots holds its own product_image view.
			if (convertView == null) {
				convertView = View.inflate(MasterDetailActivity.this, R.layout.list_item_simple_product, null);
				ProductViewHolder holder = new ProductViewHolder();
				holder.productView1 = convertView.findViewById(R.id.service_product1);
				holder.productView2 = convertView.findViewById(R.id.service_product2);
				holder.productView3 = convertView.findViewById(R.id.service_product3);
				holder.productImage1 = (SimpleDraweeView) holder.productView1.findViewById(R.id.product_image);
				holder.productImage2 = (SimpleDraweeView) holder.productView2.findViewById(R.id.product_image);
				holder.productImage3 = (SimpleDraweeView) holder.productView3.findViewById(R.id.product_image);
				holder.productName = (TextView) convertView.findViewById(R.id.tv_product_name);
				holder.productPrice = (TextView) convertView.findViewById(R.id.tv_product_price);
				holder.productStatus = (TextView) convertView.findViewById(R.id.tv_product_status);
				convertView.setTag(holder);
			}
			ProductViewHolder holder = (ProductViewHolder) convertView.getTag();
			// Only the first three images are used; a product with no images hides all three.
			switch (Math.min(product.Images.size(), 3)) {
				// Each case sets the visibility of all three images, so a recycled row never keeps
				// images left over from its previous product.
				case 3:
					holder.productImage1.setImageURI(
							Uri.parse(UrlBuilder.productImageUrlAt(dataManager.getApi(), product.Id, product.Images.get(0).Id)));
					holder.productImage1.setVisibility(View.VISIBLE);
					holder.productImage2.setImageURI(
							Uri.parse(UrlBuilder.productImageUrlAt(dataManager.getApi(), product.Id, product.Images.get(1).Id)));
					holder.productImage2.setVisibility(View.VISIBLE);
					holder.productImage3.setImageURI(
							Uri.parse(UrlBuilder.productImageUrlAt(dataManager.getApi(), product.Id, product.Images.get(2).Id)));
					holder.productImage3.setVisibility(View.VISIBLE);
					break;
				case 2:
					holder.productImage1.setImageURI(
							Uri.parse(UrlBuilder.productImageUrlAt(dataManager.getApi(), product.Id, product.Images.get(0).Id)));
					holder.productImage1.setVisibility(View.VISIBLE);
					holder.productImage2.setImageURI(
							Uri.parse(UrlBuilder.productImageUrlAt(dataManager.getApi(), product.Id, product.Images.get(1).Id)));
					holder.productImage2.setVisibility(View.VISIBLE);
					holder.productImage3.setVisibility(View.GONE);
					break;
				case 1:
					holder.productImage1.setImageURI(
							Uri.parse(UrlBuilder.productImageUrlAt(dataManager.getApi(), product.Id, product.Images.get(0).Id)));
					holder.productImage1.setVisibility(View.VISIBLE);
					holder.productImage2.setVisibility(View.GONE);
					holder.productImage3.setVisibility(View.GONE);
					break;
				case 0:
					holder.productImage1.setVisibility(View.GONE);
					holder.productImage2.setVisibility(View.GONE);
					holder.productImage3.setVisibility(View.GONE);
					break;
			}
			holder.productName.setText(product.Name);

			// Price is held in hundredths and shown with two decimals; for example, Price 1999
			// with Unit "kg" shows ￥19.99/kg, and with no Unit the slash part is dropped.
			if (product.Unit != null) {
				holder.productPrice.setText(String.format("￥%.2f/%s", product.Price / 100f, product.Unit));
			} else {
				holder.productPrice.setText(String.format("￥%.2f", product.Price / 100f));
			}
			// Type values other than 0, 1 and 2 set no status text.
			switch (product.Type) {
				//0.邮寄，1.线上，2.线下
				case 0:
					holder.productStatus.setText("邮寄");
					break;
				case 1:
					holder.productStatus.setText("线上");
					break;
				case 2:
					holder.productStatus.setText("线下");
					break;
			}

			return convertView;
		}
	};

	/**
	 * Caches the three product slots, their images and the row's text views, stored as the row's
	 * tag.
	 */
	static class ProductViewHolder {
		public View productView1;
		public View productView2;
		public View productView3;
		public SimpleDraweeView productImage1;
		public SimpleDraweeView productImage2;
		public SimpleDraweeView productImage3;
		public TextView productName;
		public TextView productPrice;
		public TextView productStatus;
	}
}
