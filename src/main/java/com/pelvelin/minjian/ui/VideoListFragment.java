/*
 * Shows a paged, pull-to-refresh list of videos. Tapping a row fetches the video's detail and
 * hands its stream URL to an external player, and a row's share control fetches the same detail to
 * fill a share dialog. setupViews wires the adapter and the refresh gestures, so refreshLayout and
 * listView must already be set when it runs. Loading goes reload, then loadVideos, then
 * showVideoList, and the videos list is the one store the adapter reads. Every network call here
 * runs on the calling thread, so a subclass decides which thread each step uses.
 */
package com.pelvelin.minjian.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.MyApplication;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.VideoInfo;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.GetVideoListResponse;
import com.pelvelin.minjian.message.response.VideoDetailResponse;
import com.pelvelin.minjian.ui.view.BaseFragment;
import com.pelvelin.minjian.ui.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends BaseFragment {

	MyApplication app;
	DialogHelper dialogs;

	SwipeRefreshLayout refreshLayout;

	SwipeListView listView;

	/**
	 * Backing store for the adapter. It grows on load-more and is cleared only on a successful
	 * full refresh.
	 */
	private List<VideoInfo> videos = new ArrayList<VideoInfo>();

	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the server video ids, so the list's id argument equals VideoInfo.Id.
			return videos.get(position).Id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final VideoInfo video = videos.get(position);
			View v = convertView;
			// Rows are recycled: a holder of the child views is built once per inflated row and
			// kept in its tag, so later binds skip findViewById.
			if (v == null) {
				v = View.inflate(getContext(), R.layout.list_item_video, null);
				VideoViewHolder holder = new VideoViewHolder();
				holder.coverView = (SimpleDraweeView) v.findViewById(R.id.cover);
				holder.titleView = (TextView) v.findViewById(R.id.tv_title);
				holder.shareView = (TextView) v.findViewById(R.id.tv_share);
				holder.sawView = (TextView) v.findViewById(R.id.tv_saw);
				holder.sawCountView = (TextView) v.findViewById(R.id.tv_saw_count);
				v.setTag(holder);
			}

			VideoViewHolder holder = (VideoViewHolder) v.getTag();
			holder.coverView.setImageURI(Uri.parse(UrlBuilder.videoCoverUrl(app.getApi(), video.Id)));
			holder.titleView.setText(video.Title);
			holder.sawCountView.setText(String.format("%d", video.PlayCount));

			// The listener is replaced on every bind because a recycled row may now show a
			// different video, and the closure must capture this position's video.
			holder.shareView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareVideo(video);
				}
			});
			return v;
		}
	};

	void setupViews() {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows shift adapter positions, so the header count is subtracted; with one
				// header, a tap at position 3 reads videos[2].
				VideoInfo video = videos.get(position - listView.getHeaderViewsCount());
				fetchDetail(video.Id);
			}
		});
		listView.setLoadMoreListen(new SwipeListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				reload(false);
			}
		});
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload(true);
			}
		});
		// The spinner is switched on before the first load, and showVideoList switches it off
		// whether the load succeeds or not.
		refreshLayout.setRefreshing(true);
		reload(true);
	}

	void fetchDetail(int videoId) {
		playVideo(app.getApi().getVideoDetail(videoId));
	}

	void playVideo(VideoDetailResponse detail) {
		if (BaseResponse.hasError(detail)) {
			dialogs.showToast(BaseResponse.getErrorMessage(detail));
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(detail.Url), "video/mp4");
			startActivity(intent);
		}
	}

	void reload(boolean clearOld) {
		loadVideos(clearOld);
	}

	void loadVideos(boolean clearOld) {
		// A full refresh asks from offset 0, and load-more asks from the count already held; with
		// 40 videos loaded, the next page is offset 40, size 20.
		GetVideoListResponse response = app.getApi().getVideos(clearOld ? 0 : videos.size(), 20);
		showVideoList(response, clearOld);
	}

	void showVideoList(GetVideoListResponse response, boolean clearOld) {
		// Both loading indicators are cleared first so that an error response cannot leave them
		// spinning.
		refreshLayout.setRefreshing(false);
		listView.finishLoading();
		if (BaseResponse.hasError(response)) {
			dialogs.showToast(BaseResponse.getErrorMessage(response));
		} else {
			// Rows are cleared only after a good response, so a failed refresh keeps the old rows
			// visible and only shows a toast.
			if (clearOld) {
				videos.clear();
			}
			videos.addAll(response.DataList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void styleTitle(TextView tv) {
		super.styleTitle(tv);
		tv.setText(R.string.your_video);
	}

	static class VideoViewHolder {
		public SimpleDraweeView coverView;
		public TextView titleView;
		public TextView shareView;
		public TextView sawView;
		public TextView sawCountView;
	}

	void shareVideo(VideoInfo video) {
		shareVideoById(video.Id);
	}

	void shareVideoById(int id) {
		VideoDetailResponse video = app.getApi().getVideoDetail(id);
		showShareDialog(video);
	}

	void showShareDialog(VideoDetailResponse video) {
		if (BaseResponse.hasError(video)) {
			dialogs.showToast(BaseResponse.getErrorMessage(video));
		} else {
			final OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			String desc = video.Description;
			String url = video.Url;

			// Long descriptions are cut to 100 characters plus an ellipsis, so a 150-character
			// text becomes 103 characters.
			if (desc.length() > 100) {
				desc = desc.substring(0, 100) + "...";
			}

			// The cover URL is built from the video id, but it is offered only when the detail
			// reports a cover image.
			if (video.CoverImage != null) {
				oks.setImageUrl(UrlBuilder.videoCoverUrl(app.getApi(), video.Id));
			}

			oks.setTitle(video.Title);
			oks.setText(desc);
			oks.setUrl(url);
			oks.setSite(getString(R.string.app_name));

			oks.show(getContext());
		}
	}
}
