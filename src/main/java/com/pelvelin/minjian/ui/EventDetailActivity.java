/*
 * Shows one event's text, images and action bar as a list header above its comments, and lets the
 * user post a comment. The event and an optional EventListener come from ObjectStore through two
 * key extras, so the starter must store them first. Comments load 20 at a time by offset:
 * loadComments replaces the list with the first page; coming to rest after a scroll fetches the
 * next page, which appendComments trims of overlap and appends. Deleting the event, the toolbar
 * arrow and the back key report to the listener before finishing.
 */
package com.pelvelin.minjian.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.ChatCommentData;
import com.pelvelin.minjian.message.EventData;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ResponseChatComment;
import com.pelvelin.minjian.ui.view.EventActionBar;
import com.pelvelin.minjian.ui.view.EventImagesView;
import com.pelvelin.minjian.ui.view.EventItemView;
import com.pelvelin.minjian.utils.CommonUtils;
import com.pelvelin.minjian.utils.ObjectStore;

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

@EActivity(R.layout.activity_event_detail)
public class EventDetailActivity extends BaseToolbarActivity implements EventCommentActivity.OnCommentPostedListener {

    /**
     * ObjectStore key of the EventData to show, read once in init.
     */
    @Extra
    long eventKey;
    /**
     * ObjectStore key of the EventListener to notify; each use of the listener checks for null.
     */
    @Extra
    long listenerKey;

    int userId=0;
    //Data
    EventData event;
    List<ChatCommentData> comments = new ArrayList<>();
    EventListener listener;
    CommentAdapter commentAdapter;
    /**
     * Set while a next-page request is pending so the scroll listener does not start another;
     * cleared in appendComments.
     */
    boolean loading;
    List<Integer> images;
    /**
     * Offset of the next page: the number of comments received so far, including overlapping ones
     * that were dropped.
     */
    int commentOffset = 0;
    boolean scrolled=false;//监听是否滚动

    @Bean
    ApiClient api;
    @Bean
    DialogHelper dialogs;

    @Bean
    UserSession sessionManager;

    @ViewById
    SwipeRefreshLayout refreshLayout;

    @ViewById
    ListView listView;

    @ViewById
    EditText commentInput;

    EventItemView contentView;
    EventImagesView imagesView;
    EventActionBar buttonsView;

    LayoutInflater inflater;

    @AfterViews
    void init() {
        initToolbar("HI聊详情", true);
        userId=sessionManager.userId().get();

        // init uses event without a null check, so an object must be stored under eventKey.
        event = (EventData)ObjectStore.getInstance().get(eventKey);
        listener = (EventListener)ObjectStore.getInstance().get(listenerKey);


        //Content View
        inflater=getLayoutInflater();
        View headerView=inflater.inflate(R.layout.list_detail_event,null);
        contentView = (EventItemView)headerView.findViewById(R.id.message_content);
        imagesView = (EventImagesView)headerView.findViewById(R.id.message_images);
        buttonsView = (EventActionBar)headerView.findViewById(R.id.message_buttons);

        contentView.setData(event);
        buttonsView .bindEvent(event, false);
        // Here the comment count opens the event's comments, where one's own can be deleted.
        buttonsView.findViewById(R.id.comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComments();
            }
        });
        //Images
        images = event.Images;
        // A forward (RefEventId not 0) shows the referenced event's images instead of its own.
        if (event.RefEventId != 0) {
            images = event.RefEvent.Images;
        }

        // An empty image list hides the image area.
        if (images.size() > 0) {
            imagesView.setData(images);
        } else {
            imagesView.setVisibility(View.GONE);
        }
        // The header is added before the adapter is set, which older Android versions require.
        listView.addHeaderView(headerView);

        // Deleting the event from its content view tells the listener to close it, then leaves the
        // screen.
        contentView.deleteListener = new EventItemView.OnDeleteListener() {
            @Override
            public void onDeleted(EventItemView item, int eventId) {
                if (listener != null) listener.onClose(event);
                finish();
            }
        };

        buttonsView.listener = new EventActionBar.EventActionListener(){
            @Override
            public void onForwarded(EventActionBar buttonsView, EventData event) {

            }

            @Override
            public void onPlusChanged(EventActionBar buttonsView, EventData event) {
            // A changed plus count rebinds the action bar with the updated event.
            EventDetailActivity.this.buttonsView .bindEvent(event, false);
            }
        };
        commentAdapter = new CommentAdapter();
        listView.setAdapter(commentAdapter);
        loadComments();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                dialogs.showToast("刷新中");
                // After a one-second delay the first page is reloaded; the spinner stops as soon
                // as that background load starts, not when its response arrives.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadComments();
                        refreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A next page is requested when the list comes to rest after any scroll with no
                // page pending, wherever the list stopped.
                if(scrolled&&scrollState== AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&!loading){
                    scrolled=false;
                    loading=true;
                    loadMoreComments();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrolled=true;
            }
        });
        listView.setAdapter(commentAdapter);
    }

    /**
     * Hands the event and this activity to the comments screen as ObjectStore keys rather than as
     * intent data.
     */
    void openComments() {
        startActivity(new Intent(this, ChatCommentActivity_.class)
                .putExtra("eventExtraId", ObjectStore.getInstance().put(event))
                .putExtra("delegateExtraId", ObjectStore.getInstance().put(this)));
    }

    @Override
    public void onCommentPosted(EventCommentActivity activity, EventData event) {
        buttonsView.bindEvent(event, false);
        loadComments();
    }

    @Click
    void sendComment() {
        // Only text equal to "" is refused, so whitespace alone is posted.
        if (!commentInput.getText().toString().equals("")&&commentInput.getText()!=null){
                postComment(commentInput.getText().toString());
        }else{
            dialogs.showToast(getString(R.string.say_something));
        }

    }

    @Background
    void postComment(String text) {
        BaseResponse response = api.getApi().commentEvent(event.Id, text);
        onCommentPosted(response);
    }

    @UiThread
    void onCommentPosted(BaseResponse response) {
        if (BaseResponse.hasError(response)) {
            dialogs.showToast(BaseResponse.getErrorMessage(response));
        } else {
            // The count is raised locally instead of being refetched; reloading the first page
            // then shows the new comment.
            event.CommentCount++;
            buttonsView .bindEvent(event,false);
            loadComments();
            commentInput.setText("");
            commentInput.clearFocus();
            // The input is cleared and unfocused, and the soft keyboard hidden, only after a
            // successful post.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.commentInput.getWindowToken(),0);
        }
    }
    @Override
    protected void setupNavigation(Toolbar toolbar) {
        // The toolbar arrow reports the exit to the listener, passing the event with any count
        // changes, before finishing.
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onExit(EventDetailActivity.this, event);
                finish();
            }
        });
    }

    void loadMoreComments() {
        // Asks for 20 comments from commentOffset and hands the page to appendComments.
        appendComments(api.getApi().getChatComments(event.Id, commentOffset, 20));
    }

    @UiThread
    void appendComments(ResponseChatComment response) {
        loading = false;
        if (BaseResponse.hasError(response)) {
            dialogs.showToast(BaseResponse.getErrorMessage(response));
            return;
        }
        // An empty page leaves the offset and the list unchanged, which ends paging until the next
        // reload.
        if(response.DataList.size()==0)return;
        // The offset advances by the full page before any trimming; from offset 20, a page of 20
        // whose first item repeats the last shown one gives offset 40 and 19 appended.
        commentOffset += response.DataList.size();
        // The next page can overlap the end of the list when comments were added meanwhile; a
        // first item equal to the last shown one is dropped.
        // With nothing listed yet there is nothing to overlap, and the whole page is kept.
        if (comments.isEmpty()) {

        } else if (response.DataList.get(0).Id == comments.get(comments.size() - 1).Id) {
            response.DataList.remove(0);
        } else if (response.DataList.get(0).Id < comments.get(comments.size() - 1).Id) {

        } else {
            // When the first Id is above the last shown Id, leading items at or above it are
            // dropped: last shown 50 and a page of 53, 52, 51, 49 keeps only 49.
            int count = response.DataList.size();
            for (int i = 0; i < count; i++) {
                if (response.DataList.get(0).Id >= comments.get(comments.size() - 1).Id) {
                    response.DataList.remove(0);
                }
            }
        }
        // A page emptied by trimming triggers the next fetch at once, since the offset has already
        // moved past it.
        if(response.DataList.size()==0) {
        loadMoreComments();
        }else{
            comments.addAll(response.DataList);
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Background
    void loadComments() {
        // Always starts at offset 0, so any reload discards pages added by scrolling.
        showComments(api.getApi().getChatComments(event.Id, 0, 20));
    }

    @UiThread
    void showComments(ResponseChatComment response) {
        if (BaseResponse.hasError(response)) {
            dialogs.showToast(BaseResponse.getErrorMessage(response));
        } else {
            comments.clear();
            comments.addAll(response.DataList);
            // Resetting the offset to the list size restarts paging after the first page.
            commentOffset = comments.size();
            commentAdapter.notifyDataSetChanged();
        }

    }

    /**
     * onClose runs when the event is deleted here; onExit runs when the user leaves with the
     * toolbar arrow or the back key.
     */
    public interface EventListener {
        void onClose(EventData event);
        void onExit(EventDetailActivity detailActivity, EventData event);
    }

    public class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int i) {
            return comments.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder ;
            // Rows are inflated once with their holder stored in the tag; recycled rows reuse the
            // holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_chat_comment , null);
                holder = new CommentViewHolder();
                holder.avatar=(SimpleDraweeView) convertView.findViewById(R.id.comment_head_image);
                holder.nameText=(TextView) convertView.findViewById(R.id.user_name);
                holder.deleteButton =(ImageView) convertView.findViewById(R.id.btn_delete);
                holder.timeText=(TextView) convertView.findViewById(R.id.post_time);
                holder.contentText=(TextView) convertView.findViewById(R.id.post_comment);
                convertView.setTag(holder);
            }else{
                holder=(CommentViewHolder) convertView.getTag();
            }
            ChatCommentData comment = comments.get(position);
            // The avatar URL is built from the commenter's UserId, and the time is formatted by
            // CommonUtils.
            holder.avatar.setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(api.getApi(), comment.UserId)));
            holder.nameText.setText(comment.NickName);
            holder.timeText.setText(CommonUtils.formatTime(comment.CreateTime));
            holder.contentText.setText(comment.Content);

            return convertView;
        }

    }
        private class CommentViewHolder {
        public SimpleDraweeView avatar;
        public TextView nameText;
        public ImageView deleteButton;
        public TextView timeText;
        public TextView contentText;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports the exit to the listener and finishes, just as the toolbar arrow
        // does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) listener.onExit(this, this.event);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
