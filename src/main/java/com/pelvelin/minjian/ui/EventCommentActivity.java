/*
 * Shows the comments of one event, loaded 20 at a time, and lets the user refresh, page further,
 * post a comment and delete their own. The event and an optional OnCommentPostedListener arrive as
 * ObjectStore keys. The listener hears of each post or delete so the caller can update its copy of
 * the event, whose CommentCount also appears in the toolbar title. refresh reloads the first page
 * and resets loadedCount, while loadMore asks for the page that starts at loadedCount. Both call
 * the API on a background thread and apply the reply on the UI thread, and the loading flag stops
 * scroll-started loads from overlapping.
 */
package com.pelvelin.minjian.ui;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.ChatCommentData;
import com.pelvelin.minjian.message.EventData;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ResponseChatComment;
import com.pelvelin.minjian.utils.CommonUtils;
import com.pelvelin.minjian.utils.ObjectStore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.activity_event_comment)
public class EventCommentActivity extends BaseToolbarActivity {

    /**
     * Called after a comment is posted or deleted here; the event passed already holds the updated
     * CommentCount.
     */
    public interface OnCommentPostedListener {
        public void onCommentPosted(EventCommentActivity activity, EventData event);
    }

    @ViewById
    ListView listView;

    @ViewById
    SwipeRefreshLayout refreshLayout;

    @Bean
    DialogHelper dialogs;

    @App
    ApiClient app;

    @Extra
    long eventKey;

    /**
     * The key under which the caller put its listener in ObjectStore.
     */
    @Extra
    long listenerKey;

    EventData event;

    OnCommentPostedListener listener;

    CommentAdapter adapter;

    List<ChatCommentData> comments = new ArrayList<ChatCommentData>();

    int userId;

    /**
     * Set by every onScroll callback and cleared when a page load starts, so only coming to rest
     * after movement triggers loadMore.
     */
    boolean scrolled = false;

    /**
     * True from the start of a scroll-triggered load until onMoreLoaded runs, so a second idle
     * event cannot start another.
     */
    boolean loading;

    /**
     * The offset for the next page: the number of comments received so far, including ones dropped
     * as repeats.
     */
    int loadedCount = 0;

    @AfterViews
    void init() {
        event = (EventData) ObjectStore.getInstance().get(eventKey);
        listener = (OnCommentPostedListener) ObjectStore.getInstance().get(listenerKey);
        // The title embeds the count, so a CommentCount of 12 gives 评论(12); each change to the
        // count rebuilds it the same way.
        initToolbar(String.format("评论(%d)", event.CommentCount), true);
        userId = app.getPrefs().userId().get();
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
        // The first page loads at once; the pull-to-refresh listener below covers only later
        // reloads.
        refresh();
        refreshLayout.setOnRefreshListener
                (
                        new SwipeRefreshLayout.OnRefreshListener()
                        {
                            @Override
                            public void onRefresh()
                            {
                                dialogs.showToast("刷新中");
                                // The reload starts after one second. The spinner stops right
                                // after refresh is queued, not when the reply arrives, because
                                // refresh runs in the background.
                                refreshLayout.postDelayed
                                        (
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        refresh();
                                                        refreshLayout.setRefreshing(false);
                                                    }
                                                }, 1000
                                        );
                            }
                        }
                );
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // A fling that comes to rest fires one loadMore; further idle events wait until
                // onMoreLoaded clears loading.
                if(scrolled) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if(!loading) {
                            scrolled = false;
                            loading = true;
                            loadMore();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                scrolled = true;
            }
        });
    }

    @Background
    void loadMore()
    {
        // Asks for 20 comments starting at loadedCount, so after 20 have loaded it requests items
        // 20 to 39.
        onMoreLoaded(app.getApi().getChatComments(event.Id, loadedCount, 20));
    }

    @UiThread
    void onMoreLoaded(ResponseChatComment response)
    {
        // Cleared first so that every outcome, errors included, lets the next scroll load again.
        loading = false;
        if(BaseResponse.hasError(response))
        {
            dialogs.showToast(BaseResponse.getErrorMessage(response));
        }
        else if(response.Count == 0)
        {
            dialogs.showToast("没有更多消息了");
        }
        else
        {
            // The offset moves past the whole page before repeats are dropped, so the next request
            // never asks for this page again.
            loadedCount += response.DataList.size();

            // drop entries already shown at the end of the list
            if(!comments.isEmpty() && response.DataList.get(0).Id == comments.get(comments.size()-1).Id)
            {
                response.DataList.remove(0);
            }
            else if(!comments.isEmpty() && response.DataList.get(0).Id >= comments.get(comments.size()-1).Id)
            {
                int size = response.DataList.size();
                for(int i = 0;i < size; i++)
                {
                    if(response.DataList.get(0).Id >= comments.get(comments.size()-1).Id)
                        response.DataList.remove(0);
                }
            }

            // If the whole page was repeats, the following page is requested at once, since
            // loadedCount has already moved past this one.
            if(response.DataList.size() == 0)
            {
                loadMore();
            }
            else {
                // New comments go on the end of the list, below those already shown.
                comments.addAll(response.DataList);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Click(R.id.btn_Publish)
    void openPublish() {
        // The event Id and a SentCallback reach the publish screen only as ObjectStore keys.
        PublishCommentActivity_.intent(this)
                .withEventId(ObjectStore.getInstance().put(event.Id))
                .withDelegateId(ObjectStore.getInstance().put(new SendCommentActivity.SentCallback() {
                    @Override
                    public void onSent() {
                        // After a post, the count is raised locally instead of reloaded, then the
                        // title is rebuilt, the first page fetched again and the caller told.
                        event.CommentCount++;
                        initToolbar(String.format("评论(%d)", event.CommentCount), true);
                        refresh();
                        if (listener != null)
                            listener.onCommentPosted(EventCommentActivity.this, event);
                    }
                })).start();
    }

    @Background
    void refresh() {
        // Always fetches the first page of 20; onRefreshed then resets loadedCount to what
        // arrived.
        onRefreshed(app.getApi().getChatComments(event.Id,0, 20));
    }

    @UiThread
    void onRefreshed(ResponseChatComment response) {
        if (BaseResponse.hasError(response)) {
            dialogs.showToast(BaseResponse.getErrorMessage(response));
        }
        else {
            comments.clear();
            comments.addAll(response.DataList);
            // Resetting the offset makes paging after a refresh continue from the new first page.
            loadedCount = comments.size();
            adapter.notifyDataSetChanged();
        }
    }

    @Click(R.id.toolbarback)
    @UiThread
    void close() {
        finish();
    }

    /**
     * position is the row index at the time the delete button was bound; it is used to remove the
     * row once the server agrees.
     */
    void confirmDelete(final int commentId, final int position) {
        dialogs.hideProgress();
        dialogs.showConfirmById(R.string.prompt_delete_event_title, R.string.prompt_delete_event_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteComment(commentId, position);
            }
        });
    }

    @Background
    void deleteComment(final int commentId, final int position) {
        onDeleteResult(app.getApi().deleteEventComment(commentId), position);
    }

    @UiThread
    void onDeleteResult(BaseResponse response, int position) {
        String error = BaseResponse.getErrorMessage(response);
        // On failure the comment stays in the list and the count is unchanged.
        if (error != null) {
            dialogs.showMessage(getString(R.string.login_error_network), error);
        }
        else {
            // The list and the count shrink only after the server confirms the delete.
            comments.remove(position);
            event.CommentCount--;
            initToolbar(String.format("评论(%d)", event.CommentCount), true);
            if (listener != null)
                listener.onCommentPosted(this, event);
            adapter.notifyDataSetChanged();
        }
    }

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_chat_comment, null);
                holder = new CommentViewHolder();
                holder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.comment_head_image);
                holder.userName = (TextView) convertView.findViewById(R.id.user_name);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.btn_delete);
                holder.postTime = (TextView) convertView.findViewById(R.id.post_time);
                holder.content = (TextView) convertView.findViewById(R.id.post_comment);
                convertView.setTag(holder);
            }
            else {
                holder = (CommentViewHolder) convertView.getTag();
            }

            final ChatCommentData chatComment = comments.get(position);

            // only the author may delete a comment
            if (chatComment.UserId == userId) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                // The listener is set on each bind so a recycled row deletes the comment it now
                // shows.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDelete(chatComment.Id, position);
                    }
                });
            }
            else {
                // Visibility is set in both branches because a recycled row may have shown the
                // button for the author's own comment.
                holder.deleteButton.setVisibility(View.GONE);
            }

            // The avatar URL is built from the commenter's user Id, not taken from the comment.
            holder.headImage.setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(app.getApi(), chatComment.UserId)));
            holder.userName.setText(chatComment.NickName);
            holder.postTime.setText(CommonUtils.formatTime(chatComment.CreateTime));
            holder.content.setText(chatComment.Content);
            return convertView;
        }
    }

    private class CommentViewHolder {
        public SimpleDraweeView headImage;
        public TextView userName;
        public ImageView deleteButton;
        public TextView postTime;
        public TextView content;
    }
}
