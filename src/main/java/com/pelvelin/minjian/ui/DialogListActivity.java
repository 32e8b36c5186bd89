/*
 * Shows the signed-in user's message dialogs as a paged list, 20 per request. initViews wires two
 * triggers: swipe-to-refresh reloads from offset 0, and the scroll listener appends the next page
 * from offset dialogs.size(). Both go through reloadDialogs to loadDialogs, which calls the API
 * and hands the response straight to onDialogsLoaded. That method clears the list only on a
 * refresh, appends the returned DataList and notifies DialogAdapter, which renders directly from
 * the shared dialogs list. Tapping a row opens a conversation with that row's member.
 */
package com.pelvelin.minjian.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.DialogData;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ResponseDialog;
import com.pelvelin.minjian.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DialogListActivity extends BaseToolbarActivity {
	ApiClient dataManager;
	DialogHelper messageNotifier;
	SwipeRefreshLayout refreshLayout;
	ListView listView;

	/**
	 * Set while a page request is in flight and cleared only after a successful load; the scroll
	 * listener starts no new page while it is true.
	 */
	boolean loading;
	int userId;
	List<DialogData> dialogs = new ArrayList<DialogData>();
	/**
	 * Set by every onScroll callback and cleared when a scroll-idle starts a page load, so an idle
	 * state with no scroll before it loads nothing.
	 */
	boolean scrolling = false;
	Uri titleLogoUri = new Uri.Builder().scheme("res")
			.path(String.valueOf(R.drawable.title_logo)).build();

	void initViews() {
		initToolbar("即时消息", true);
		// A stored user id of 0 means no one is signed in; the login screen is started, but setup
		// below still runs.
		userId = dataManager.getPrefs().userId().get();
		if (userId == 0) {
			startActivity(new Intent(this, LoginActivity_.class));
		}

		// Fresco must be initialized before the adapter's SimpleDraweeViews are inflated and given
		// avatar URIs.
		Fresco.initialize(this);
		adapter = new DialogAdapter();
		listView.setAdapter(adapter);
		refresh();
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The reload is delayed by one second and then the spinner is stopped; with an
				// empty list the reload runs at once, after the "no messages" toast.
				if (dialogs.size() > 0) {
					refreshLayout.postDelayed(new Runnable() {

						@Override
						public void run() {
							reloadDialogs(true);
							refreshLayout.setRefreshing(false);
						}
					}, 1000);
				} else {
					messageNotifier.showToast("没有消息");
					reloadDialogs(true);
					refreshLayout.setRefreshing(false);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
											 int scrollState) {
				// load the next page once scrolling has stopped
				if (scrolling && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (loading) {
						return;
					}
					scrolling = false;
					loading = true;
					reloadDialogs(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				scrolling = true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				openConversation(position);
			}
		});
	}

	void openConversation(int position) {
		ConversationActivity_.newIntentBuilder(DialogListActivity.this)
				.withMemberId(dialogs.get(position).MemberId)
				.withMemberName(dialogs.get(position).MemberName)
                .start();
	}

	public void refresh() {
		reloadDialogs(true);
	}

	void reloadDialogs(boolean refresh) {
		loadDialogs(refresh);
	}

	void loadDialogs(boolean refresh) {
		// A refresh starts at offset 0, and a next page starts after the rows already held; for
		// example, 40 dialogs held gives offset 40 and limit 20.
		int offset = refresh ? 0 : dialogs.size();
		int limit = 20;
		loading = true;
		onDialogsLoaded(refresh, dataManager.getApi().getDialog(offset, limit));
	}

	void finishCancelled() {
		setResult(RESULT_CANCELED);
		finish();
	}

	void onDialogsLoaded(boolean refresh, ResponseDialog response) {
		if (BaseResponse.hasError(response)) {
			messageNotifier.showToast(BaseResponse.getErrorMessage(response));
		} else {
			// Only a successful refresh discards the old rows, so a failed refresh leaves the
			// previous list on screen.
			if (refresh) {
				dialogs.clear();
			}
			dialogs.addAll(response.DataList);
			adapter.notifyDataSetChanged();
			loading = false;
		}
	}

	DialogAdapter adapter;

	public final class DialogViewHolder {
		public SimpleDraweeView avatarImage;
		public TextView userNameText;
		public TextView postTimeText;
		public TextView contentText;
	}


	public class DialogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dialogs.size();
		}

		@Override
		public Object getItem(int position) {
			return dialogs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, not dialog ids, so the same dialog can get a different id
			// after a refresh.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DialogViewHolder holder;
			// The four child views are inflated and looked up only for new rows; recycled rows
			// reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_comment, null);
				holder = new DialogViewHolder();
				holder.avatarImage = (SimpleDraweeView) convertView.findViewById(R.id.comment_head_image);
				holder.userNameText = (TextView) convertView.findViewById(R.id.user_name);
				holder.postTimeText = (TextView) convertView.findViewById(R.id.post_time);
				holder.contentText = (TextView) convertView.findViewById(R.id.post_comment);
				convertView.setTag(holder);
			} else {
				holder = (DialogViewHolder) convertView.getTag();
			}
			DialogData dialog = dialogs.get(position);
			// The avatar URL is built from the dialog's MemberId, so each row shows the other
			// member's head image.
			holder.avatarImage.setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(dataManager.getApi(), dialog.MemberId)));
			holder.userNameText.setText(dialog.MemberName);
			holder.postTimeText.setText(CommonUtils.formatTime(dialog.LastMessageTime));


			holder.contentText.setText(dialog.LastMessageBody);

			return convertView;
		}
	}
}
