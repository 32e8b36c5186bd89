/*
 * Drives the "mine" tab: a header with the signed-in user's avatar, nickname and signature, panels
 * that switch between seller and buyer layouts, and entry points to account screens. Sign-in state
 * is read from the stored user id, where 0 means signed out; most entry actions then start login
 * instead of opening their screen. onResume and refreshAll both rerun updateUserHead and
 * updateSellerPanel. onActivityResult calls refreshAll when settings, login or profile editing
 * return their matching result codes, and rebuilds the options menu after any returned activity so
 * the login item tracks the current state.
 */
package com.pelvelin.minjian.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.MyInfo;
import com.pelvelin.minjian.ui.view.BaseFragment;

public class MineFragment extends BaseFragment {
	public static String TAG = MineFragment.class.getSimpleName();
	ApiClient dataManager;
	DialogHelper messageNotifier;
	TextView titleText;
	View headerView;
	SimpleDraweeView headImage;
	TextView nicknameText;
	TextView signatureText;
	TextView balanceText;
	TextView sellerHintText;
	View sellerPanel;
	View buyerPanel;
	View guestPanel;
	TextView productEntryText;
	TextView saleOutText;
	TextView withdrawText;

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// With no signed-in user (id 0), both the login and setting items show; once signed in,
		// only setting shows.
		if (dataManager.getPrefs().userId().get() == 0) {
			menu.findItem(R.id.menu_login).setVisible(true);
			menu.findItem(R.id.menu_setting).setVisible(true);
		} else {
			menu.findItem(R.id.menu_login).setVisible(false);
			menu.findItem(R.id.menu_setting).setVisible(true);
		}
	}

	@Override
	protected void styleTitle(TextView tvTitle) {
		super.styleTitle(tvTitle);
		tvTitle.setText(R.string.mine);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.mine, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	void onLoginClicked() {
		startLogin();
	}

	void onSettingClicked() {
		// Settings requires sign-in, and its result comes back under request code 888.
		if (dataManager.getPrefs().userId().get() == 0) {
			startLogin();
		} else {
			startActivityForResult(ActivitySetting_.intentBuilder(getContext()).get(), 888);
		}
	}

	void loadUserInfo(int userId) {
		// The getMyInfo result is passed directly to onUserInfoLoaded, with no callback in
		// between.
		onUserInfoLoaded(dataManager.getApi().getMyInfo(userId));
	}

	void onUserInfoLoaded(MyInfo info) {
		if (BaseResponse.hasError(info)) {
			messageNotifier.showToast(BaseResponse.getErrorMessage(info));
		} else {
			// The avatar URL is built from the stored user id and the head image id, using 0 when
			// the profile has no head image.
			headImage.setImageURI(Uri.parse(
					UrlBuilder.userHeadImageUrlAt(dataManager.getApi(), dataManager.getPrefs().userId().get(),
							info.HeadImage == null ? 0 : info.HeadImage.Id)));
			nicknameText.setText(info.Nickname);
			// The signature is made visible again because updateUserHead hides it while signed
			// out.
			signatureText.setVisibility(View.VISIBLE);
			// An empty or null signature shows a placeholder tip instead.
			if (TextUtils.isEmpty(info.Signature)) {
				signatureText.setText(R.string.sign_empty_tip);
			} else {
				signatureText.setText(info.Signature);
			}
		}
	}

	void refreshAll() {
		updateUserHead();
		updateSellerPanel();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The menu is declared and the preferences are reread on every resume, so the header and
		// panels follow sign-in or seller changes made on other screens.
		setHasOptionsMenu(true);
		updateUserHead();
		updateSellerPanel();
	}

	private void updateSellerPanel() {
		// The isMaster preference picks the layout. Masters get the seller panel with the three
		// entries enabled in the heavy text color. Everyone else gets the seller hint, buyer and
		// guest panels, with the entries grayed and not clickable.
		if (dataManager.getPrefs().isMaster().get()) {
			sellerHintText.setVisibility(View.GONE);
			sellerPanel.setVisibility(View.VISIBLE);
			buyerPanel.setVisibility(View.GONE);
			guestPanel.setVisibility(View.GONE);

			productEntryText.setTextColor(getResources().getColor(R.color.text_heavy));
			Drawable productEntryImg = getResources().getDrawable(R.drawable.mine_product);
			// setCompoundDrawables draws nothing without bounds, so each drawable first gets
			// bounds of its minimum size.
			productEntryImg.setBounds(0, 0, productEntryImg.getMinimumWidth(), productEntryImg.getMinimumHeight());
			Drawable arrowImg = getResources().getDrawable(R.drawable.arrow_r);
			// One arrow drawable instance is shared as the right-hand drawable of all three
			// entries.
			arrowImg.setBounds(0, 0, arrowImg.getMinimumWidth(), arrowImg.getMinimumHeight());
			productEntryText.setCompoundDrawables(productEntryImg, null, arrowImg, null);

			saleOutText.setTextColor(getResources().getColor(R.color.text_heavy));
			Drawable saleOutImg = getResources().getDrawable(R.drawable.mine_sale_out);
			saleOutImg.setBounds(0, 0, saleOutImg.getMinimumWidth(), saleOutImg.getMinimumHeight());
			saleOutText.setCompoundDrawables(saleOutImg, null, arrowImg, null);

			withdrawText.setTextColor(getResources().getColor(R.color.text_heavy));
			Drawable withdrawImg = getResources().getDrawable(R.drawable.mine_withdraw);
			withdrawImg.setBounds(0, 0, withdrawImg.getMinimumWidth(), withdrawImg.getMinimumHeight());
			withdrawText.setCompoundDrawables(withdrawImg, null, arrowImg, null);

			productEntryText.setClickable(true);
			saleOutText.setClickable(true);
			withdrawText.setClickable(true);
		} else {
			sellerHintText.setVisibility(View.VISIBLE);
			sellerPanel.setVisibility(View.GONE);
			buyerPanel.setVisibility(View.VISIBLE);
			guestPanel.setVisibility(View.VISIBLE);

			productEntryText.setTextColor(getResources().getColor(R.color.text_gray));
			Drawable productEntryImg = getResources().getDrawable(R.drawable.mine_product_gray);
			productEntryImg.setBounds(0, 0, productEntryImg.getMinimumWidth(), productEntryImg.getMinimumHeight());
			Drawable arrowImg = getResources().getDrawable(R.drawable.arrow_r);
			arrowImg.setBounds(0, 0, arrowImg.getMinimumWidth(), arrowImg.getMinimumHeight());
			productEntryText.setCompoundDrawables(productEntryImg, null, arrowImg, null);

			saleOutText.setTextColor(getResources().getColor(R.color.text_gray));
			Drawable saleOutImg = getResources().getDrawable(R.drawable.mine_sale_out_gray);
			saleOutImg.setBounds(0, 0, saleOutImg.getMinimumWidth(), saleOutImg.getMinimumHeight());
			saleOutText.setCompoundDrawables(saleOutImg, null, arrowImg, null);

			withdrawText.setTextColor(getResources().getColor(R.color.text_gray));
			Drawable withdrawImg = getResources().getDrawable(R.drawable.mine_withdraw_gray);
			withdrawImg.setBounds(0, 0, withdrawImg.getMinimumWidth(), withdrawImg.getMinimumHeight());
			withdrawText.setCompoundDrawables(withdrawImg, null, arrowImg, null);

			productEntryText.setClickable(false);
			saleOutText.setClickable(false);
			withdrawText.setClickable(false);
		}
	}

	void updateUserHead() {
		// getOr(0) treats a missing id the same as a signed-out user.
		int userId = dataManager.getPrefs().userId().getOr(0);
		if (userId != 0) {
			loadUserInfo(dataManager.getPrefs().userId().get());
		} else {
			// When signed out, the header falls back to the default head drawable, a fixed
			// nickname text and a hidden signature.
			headImage.setImageDrawable(getResources().getDrawable(R.drawable.head));
			nicknameText.setText("未登录");
			signatureText.setVisibility(View.GONE);
		}
	}

	void startLogin() {
		// Login returns under request code 666, and onActivityResult refreshes only on result code
		// 333.
		startActivityForResult(LoginActivity_.intent(getContext()).get(), 666);
	}

	void openMyProducts() {
		if (dataManager.getPrefs().userId().get() == 0) {
			startLogin();
		} else {
			MyProductListActivity_.intent(this).userId(dataManager.getPrefs().userId().get()).title("我发布的").start();
		}
	}

	void openMyInfo() {
		if (dataManager.getPrefs().userId().get() == 0) {
			startLogin();
		} else {
			startActivityForResult(ActivityMyInfo_.intentBuilder(getContext()).get(), 555);
		}
	}

	void loginIfNotLoggedIn() {
		if (dataManager.getPrefs().userId().get() == 0) {
			startLogin();
		}
	}

	void openOrders() {
		// The orders entries use needsLogin instead of the user id check used by the other
		// entries.
		if (!dataManager.needsLogin()) {
			OrderListActivity_.builder(this).start();
		}
	}


	void openOrdersFiltered() {
		if (!dataManager.needsLogin()) {
			// This works like openOrders but calls setOwnerOrder(true) on the builder.
			OrderListActivity_.builder(this).setOwnerOrder(true).start();
		}
	}

	void openTips() {
		if (dataManager.getPrefs().userId().get() == 0) {
			startLogin();
		} else {
			ActivityTipsList_.intent(getContext()).start();
		}

	}

	void openWithdraw() {
		if (dataManager.getPrefs().userId().get() == 0) {
			startLogin();
		} else {
			ActivityWithdraw_.intent(getContext()).start();
		}
	}

	void openCollection() {
		if (dataManager.getPrefs().userId().get() == 0) {
			startLogin();
		} else {
			MyCollectionActivity_.intent(this).start();
		}
	}

	void openAddresses() {
		if (dataManager.getPrefs().userId().get() == 0) {
			startLogin();
		} else {
			AddressChoiceActivity_.intent(getContext()).start();
		}
	}

	void openMessages() {
		if (dataManager.getPrefs().userId().get() == 0) {
			startLogin();
		} else {
			MessageActivity_.intent(getContext()).start();
		}
	}

	void openMasterRequest() {
		if (dataManager.getPrefs().userId().get() == 0) {
			startLogin();
		} else {
			RequestMasterBaseActivity_.intentBuilder(getContext()).start();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any returned activity invalidates the menu so that onPrepareOptionsMenu reruns with the
		// current user id.
		android.support.v4.app.ActivityCompat.invalidateOptionsMenu(getActivity());
		// Each request code refreshes only on its own result code: settings uses 888/777, login
		// 666/333, and profile 555/444 with a "changed" extra. Any other combination only rebuilds
		// the menu.
		if (requestCode == 888
				&& resultCode == 777) {
			refreshAll();
		} else if (requestCode == 666
				&& resultCode == 333) {
			refreshAll();
		} else if (requestCode == 555
				&& resultCode == 444
				&& intent.hasExtra("changed")) {
			refreshAll();
		}
	}
}
