/*
 * Shows one user's profile header and a paged list of that user's events. On the user's own
 * profile it also lets them change the avatar or cover image. The image change goes through
 * several steps: a popup menu, then the camera (request 1) or the gallery (request 2), then a
 * square crop (6709), then a background upload, and finally cleanup of the temporary files. The
 * changingBackground flag carries the choice between avatar and cover through every one of these
 * steps. Event paging shares offset, loading and scrolled between the scroll listener, loadEvents
 * and onEventsLoaded. The events list backs EventAdapter, and rows change it through removeEvent
 * and the detail-screen listener.
 */
package com.pelvelin.minjian.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.api.ApiService;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.EventData;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.MyChatInfo;
import com.pelvelin.minjian.message.response.MyInfo;
import com.pelvelin.minjian.message.response.ResponseEvent;
import com.pelvelin.minjian.ui.view.EventActionBar;
import com.pelvelin.minjian.ui.view.EventImagesView;
import com.pelvelin.minjian.ui.view.EventItemView;
import com.pelvelin.minjian.utils.ObjectStore;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@EActivity(R.layout.activity_user_profile)
public class UserProfileActivity extends BaseToolbarActivity {

    /**
     * The user whose profile is shown. When it equals myUserId, the image-change clicks are wired
     * up and the message buttons are hidden.
     */
    @Extra
    int userId;

    @Bean
    ApiClient api;

    @Bean
    DialogHelper dialog;

    @Bean
    UserSession userSession;

    @ViewById(R.id.swipe_refresh)
    SwipeRefreshLayout refreshLayout;

    @ViewById(R.id.list_events)
    ListView listView;

    @ViewById(R.id.background_cover)
    SimpleDraweeView coverImage;

    @ViewById(R.id.chat_head_image)
    SimpleDraweeView headImage;

    @ViewById(R.id.user_nickname)
    TextView nicknameView;

    @ViewById(R.id.whatup)
    TextView introView;

    @ViewById(R.id.im_attention)
    ImageView attentionIcon;

    @ViewById(R.id.tv_attention)
    TextView attentionText;

    @ViewById(R.id.im_message)
    ImageView messageIcon;

    @ViewById(R.id.tv_message)
    TextView messageButton;

    @ViewById(R.id.tv_follow_count)
    TextView followCountView;

    @ViewById(R.id.tv_fans_count)
    TextView fansCountView;

    /**
     * Empty placeholders until loadUserInfo replaces both with the server responses; toggleFollow
     * and updateFollowState read and change chatInfo.
     */
    MyChatInfo chatInfo = new MyChatInfo();

    MyInfo userInfo = new MyInfo();

    List<EventData> events = new ArrayList<>();

    ApiService eventService;

    EventAdapter eventAdapter;

    LayoutInflater inflater;

    /**
     * The logged-in user's id, read from the session in initViews.
     */
    int myUserId;
    /**
     * loading is true from loadEvents until onEventsLoaded, which stops the scroll listener from
     * starting a second page request.
     */
    boolean loading;
    /**
     * offset is the number of events received so far and is used as the start of the next page.
     */
    int offset = 0;

    int pageSize = 10;
    /**
     * Set by any onScroll callback and cleared when the next page load starts.
     */
    boolean scrolled = false;

    int counter = 0;

    Map<Integer, EventData> eventById = new HashMap<>();

    @Click({R.id.btn_back})
    void goBack() {
        finish();
    }

    @AfterViews
    void initViews() {
        initToolbar(getString(R.string.personal_info), true);
        eventService = api.getApi();
        inflater = getLayoutInflater();
        myUserId = userSession.userId().get();

        eventAdapter = new EventAdapter();

        // The header layout is inflated by hand and added to the ListView, and the view fields are
        // reassigned to the header's views. That way showUserInfo and updateFollowState write into
        // the header that is actually shown.
        View headView = inflater.inflate(R.layout.list_event_head, null);
        coverImage = (SimpleDraweeView) headView.findViewById(R.id.background_cover);
        headImage = (SimpleDraweeView) headView.findViewById(R.id.chat_head_image);
        nicknameView = (TextView) headView.findViewById(R.id.user_nickname);
        introView = (TextView) headView.findViewById(R.id.whatup);
        attentionIcon = (ImageView) headView.findViewById(R.id.im_attention);
        attentionText = (TextView) headView.findViewById(R.id.tv_attention);
        messageIcon = (ImageView) headView.findViewById(R.id.im_message);
        messageButton = (TextView) headView.findViewById(R.id.tv_message);
        followCountView = (TextView) headView.findViewById(R.id.tv_follow_count);
        fansCountView = (TextView) headView.findViewById(R.id.tv_fans_count);

        if (myUserId == userId) {
            // 自己不显示发消息图标
            messageButton.setVisibility(View.GONE);
            messageIcon.setVisibility(View.GONE);
            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the avatar clears changingBackground and clicking the cover sets
                    // it. The crop size, the upload call and the result toasts all follow this
                    // flag.
                    changingBackground = false;
                    showPopup(v);
                }
            });
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changingBackground = true;
                    showPopup(v);
                }
            });
        }

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMessageActivity_.intentBuilder(UserProfileActivity.this).withSendId(userId).start();
            }
        });

        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMessageActivity_.intentBuilder(UserProfileActivity.this).withSendId(userId).start();
            }
        });
        //处理点击事件
        attentionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFollow();
            }
        });

        attentionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFollow();
            }
        });

        // Profile and first page load at the same time on background threads. The first page is
        // requested directly rather than through loadEvents, so loading stays false and offset
        // stays 0 until the response adds its size.
        loadUserInfo();

        // 初次获取列表
        requestEvents(true, 0, 10);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headView);
        listView.setAdapter(eventAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is only started when something is already listed. After 1000 ms it
                // reloads from offset 0, and the spinner is hidden as soon as the request starts,
                // not when the response arrives.
                if (events.size() > 0) {
                    dialog.showToast("刷新中");
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadEvents(true);
                            refreshLayout.setRefreshing(false);
                        }
                    }, 1000);
                } else {
                    dialog.showToast("没有消息");
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page when scrolling comes to rest after any scroll and no request
                // is pending. It does not check whether the end of the list was reached.
                if (scrolled
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && loading == false) {
                    scrolled = false;
                    loadEvents(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrolled = true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header, so with one header a click at position 3 opens
                // events[2]. A click on the header gives a negative value and is ignored.
                position -= listView.getHeaderViewsCount();
                if (position >= 0) {
                    // The event and the listener are handed over as ObjectStore keys, not as
                    // intent extras.
                    EventDetailActivity_
                            .intent(UserProfileActivity.this)
                            .eventId(ObjectStore.getInstance().put(events.get(position)))
                            .delegateId(ObjectStore.getInstance().put(new EventDetailActivity.EventListener() {
                                @Override
                                public void onExit(EventDetailActivity activity, EventData event) {
                                    // When the detail screen closes, the comment, plus and ref
                                    // counts are copied onto the listed event with the same Id.
                                    for (int i = 0; i < events.size(); i++) {
                                        if (events.get(i).Id == event.Id) {
                                            events.get(i).CommentCount = event.CommentCount;
                                            events.get(i).PlusCount = event.PlusCount;
                                            events.get(i).RefCount = event.RefCount;
                                            eventAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }

                                @Override
                                public void onClose(EventData event) {
                                    // Removes the event with the matching Id, if one is still
                                    // listed.
                                    for (int i = 0; i < events.size(); i++) {
                                        if (events.get(i).Id == event.Id) {
                                            events.remove(i);
                                            break;
                                        }
                                    }

                                    eventAdapter.notifyDataSetChanged();
                                }
                            }))
                            .start();
                }
            }
        });
    }

    @Background
    void loadUserInfo() {
        // The two requests run one after the other on the background thread, and showUserInfo then
        // runs on the UI thread with both results.
        chatInfo = api.getApi().getChatInfo(userId);
        userInfo = api.getApi().getMyInfo(userId);
        showUserInfo();
    }

    @UiThread
    void showUserInfo() {
        // If either request failed, nothing is shown except the error toasts, one for each
        // response.
        if (BaseResponse.hasError(chatInfo) || BaseResponse.hasError(userInfo)) {
            dialog.showToast(BaseResponse.getErrorMessage(chatInfo));
            dialog.showToast(BaseResponse.getErrorMessage(userInfo));
        } else {
            // 显示在界面上
            if (userInfo.HeadImage != null) {
                // The avatar is only set when the server sent a HeadImage. The cover URL is always
                // built from userId.
                headImage.setImageURI(Uri.parse(UrlBuilder.userHeadImageUrlAt(api.getApi(), userId, userInfo.HeadImage.Id)));
            }
            coverImage.setImageURI(Uri.parse(UrlBuilder.userBackgroundUrl(api.getApi(), userId)));
            nicknameView.setText(chatInfo.NickName);
            introView.setText(userInfo.SimpleIntroduce);
            // The follow label shows "取消关注" while following and "关注" otherwise.
            attentionText.setText(chatInfo.IsFollow ? "取消关注" : "关注");
            followCountView.setText(String.format("关注 %d", chatInfo.FollowCount));
            fansCountView.setText(String.format("粉丝 %d", chatInfo.FansCount));
        }
    }

    @Background
    void toggleFollow() {
        // Picks the server call by the current IsFollow: unfollowUser when it is true,
        // followUser when it is false. The pre-request value is passed on to updateFollowState.
        BaseResponse response = chatInfo.IsFollow ?
                api.getApi().unfollowUser(userId) : api.getApi().followUser(userId);
        updateFollowState(chatInfo.IsFollow, response);
    }

    @UiThread
    void updateFollowState(boolean wasFollowing, BaseResponse response) {
        if (!BaseResponse.hasError(response)) {
            chatInfo.IsFollow = !wasFollowing;
            if (wasFollowing) {
                chatInfo.FansCount--;
                attentionText.setText(chatInfo.IsFollow ? "取消关注" : "关注");
                fansCountView.setText(String.format("粉丝 %d", chatInfo.FansCount));
            } else {
                chatInfo.FansCount++;
                attentionText.setText(chatInfo.IsFollow ? "取消关注" : "关注");
                fansCountView.setText(String.format("粉丝 %d", chatInfo.FansCount));
            }
        }
    }

    //点击弹出菜单
    public void showPopup(View v) {
        // Shows the camera and gallery choices; items with any other id return false so they count
        // as not handled.
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        //设置Popup菜单项监听事件

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = true;
                switch (item.getItemId()) {
                    case R.id.menu_capture:
                        openCamera();
                        break;

                    case R.id.menu_gallery:
                        pickFromGallery();
                        break;

                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        });

        inflater.inflate(R.menu.menu_change_image, popup.getMenu());
        popup.show();
    }

    /**
     * Set by the avatar and cover click listeners before the popup opens.
     */
    private boolean changingBackground = true;
    private Uri cropSourceUri;
    /**
     * Built once, when the activity is constructed, so every crop in this instance writes to the
     * same file; onUploadFinished deletes it after each upload.
     */
    private Uri cropOutput = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
            "tmp_crop_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
    private String portraitPath;
    private String backgroundPath;
    private boolean avatarUploading = false;
    private boolean coverUploading = false;
    /**
     * Only a camera source is a temporary file owned by this screen. A gallery URI is never
     * deleted.
     */
    private boolean fromCamera = false;

    private void openCamera() {
        fromCamera = true;
        // The camera writes the full picture into this timestamped file, which then becomes the
        // crop source.
        cropSourceUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                "tmp_portrait_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropSourceUri);
        // When no camera app can handle the intent, the exception is only printed and the user
        // gets no message.
        try {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void pickFromGallery() {
        fromCamera = false;
        Intent intent = new Intent();
        // Show only images, no videos or anything else
        intent.setType("image/*");
        // The picked image comes back as the result intent's data URI under request code 2.
        intent.setAction(Intent.ACTION_PICK);
        // Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_gallery_app)),
                2);
    }

    private void cropImage() {
        // Crops to a fixed square: 1080×1080 for the cover, 300×300 for the avatar.
        int size = changingBackground ? 1080 : 300;
        Crop.of(cropSourceUri, cropOutput)
                .asSquare().withMaxSize(size, size).start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // Request codes: 1 for camera, 2 for gallery, 6709 for the crop result, and 3 reloads the
        // profile.
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    loadUserInfo();
                }
                break;

            case 1:
                if (resultCode == RESULT_OK) {
                    cropImage();
                }
                break;

            // Both branches take the gallery URI as the crop source.
            case 2:
                if (resultCode == RESULT_OK) {
                    if (changingBackground) {
                        cropSourceUri = returnedIntent.getData();
                    } else {
                        cropSourceUri = returnedIntent.getData();
                    }
                    cropImage();
                }
                break;

            // request code used by the cropper
            case Crop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // The progress dialog opened here is closed in onUploadFinished on every
                    // outcome.
                    dialog.showProgress(getString(R.string.upload_image_wait));
                    if (changingBackground) {
                        uploadBackground(cropOutput);
                    } else {
                        uploadPortrait(cropOutput);
                    }
                } else {
                    // When a crop is cancelled, only the camera's temporary file is removed; the
                    // crop output is left as it is.
                    if (fromCamera) {
                        deleteTempFile(cropSourceUri.getPath());
                    }
                }
                break;
        }
    }

    @Background
    void uploadPortrait(Uri uri) {
        // Sends a multipart body with a single "file" part read from the cropped file. The avatar
        // goes to uploadHeadImage and the cover to uploadBackground.
        portraitPath = String.format("file://%s", uri.getPath());
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("file", new FileSystemResource(uri.getPath()));
        BaseResponse response = eventService.uploadHeadImage(userId, parts);

        // An upload succeeds when there is a response and it has either no ResponseStatus or no
        // ErrorCode. A null response counts as a failure.
        if (response != null) {
            if (response.ResponseStatus == null || response.ResponseStatus.ErrorCode == null) {
                onUploadFinished(true);
                return;
            }
        }
        onUploadFinished(false);
    }

    @Background
    void uploadBackground(Uri uri) {
        backgroundPath = String.format("file://%s", uri.getPath());
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("file", new FileSystemResource(uri.getPath()));
        BaseResponse response = eventService.uploadBackground(userId, parts);

        if (response != null) {
            if (response.ResponseStatus == null || response.ResponseStatus.ErrorCode == null) {
                onUploadFinished(true);
                return;
            }
        }
        onUploadFinished(false);
    }

    /**
     * Only deletes a file that exists, and ignores whether the delete worked.
     */
    void deleteTempFile(String path) {
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
    }

    @UiThread
    void onUploadFinished(boolean success) {
        // On success the profile is reloaded so the new image URL is fetched, and after an avatar
        // change the event rows are redrawn too. Temporary files are removed whether or not the
        // upload worked.
        dialog.hideProgress();
        if (success) {
            if (changingBackground) {
                dialog.showToast(getString(R.string.set_background_success));
                loadUserInfo();
            } else {
                dialog.showToast(getString(R.string.set_portrait_success));
                loadUserInfo();
                eventAdapter.notifyDataSetChanged();
            }
        } else {
            if (changingBackground) {
                dialog.showToast(getString(R.string.set_background_fail));
            } else {
                dialog.showToast(getString(R.string.set_portrait_fail));
            }
        }

        if (fromCamera) {
            deleteTempFile(cropSourceUri.getPath());
        }
        deleteTempFile(cropOutput.getPath());
    }

    /**
     * A refresh resets offset to 0. Either way the request starts at the current offset, and
     * loading blocks scroll-triggered loads until the answer arrives.
     */
    void loadEvents(boolean refresh) {
        loading = true;
        if (refresh) {
            offset = 0;
        }
        requestEvents(refresh, offset, pageSize);
    }

    @Background
    void requestEvents(boolean refresh, int offset, int pageSize) {
        ResponseEvent response = eventService.getEventPage(userId, offset, pageSize);
        onEventsLoaded(refresh, response);
    }

    @UiThread
    void onEventsLoaded(boolean refresh, ResponseEvent response) {
        // loading is cleared first, so a failed or empty page still allows the next scroll load.
        loading = false;
        if (BaseResponse.hasError(response)) {
            dialog.showToast(BaseResponse.getErrorMessage(response));
        } else if (response.DataList.size() == 0) {
            return;
        } else {
            // offset grows by the raw page size, before any duplicates are dropped. For example,
            // offset 10 with a page of 10 whose first Id matches the last listed event gives
            // offset 20 and adds 9 events.
            offset += response.DataList.size();
            // A page that arrives while nothing is listed has nothing to compare with, so it is
            // taken like a refresh.
            if (refresh || events.isEmpty()) {
                events.clear();
                // The response list itself becomes the backing list; the adapter reads the field,
                // so it sees the new list.
                events = response.DataList;
            } else {
                // 如果这批事件的第一项，就是上一批的最后一项，应该删除这一批的第一项
                if (response.DataList.get(0).Id == events.get(events.size() - 1).Id) {
                    response.DataList.remove(0);
                    // 如果这批事件的第一项不小于上一批的最后一项，说明有重复，需要删除
                } else if (response.DataList.get(0).Id >= events.get(events.size() - 1).Id) {
                    // Events are treated as ordered by falling Id. Entries are dropped from the
                    // head while the head's Id is at least the last listed Id. With the last Id at
                    // 50, a page of [52, 50, 48] keeps only 48; once a smaller Id reaches the
                    // head, the remaining passes change nothing.
                    int size = response.DataList.size();
                    for (int i = 0; i < size; i++) {
                        if (response.DataList.get(0).Id >= events.get(events.size() - 1).Id) {
                            response.DataList.remove(0);
                        }
                    }
                }

                // When every entry was a duplicate, the next page is fetched straight away at the
                // already-advanced offset, without setting loading.
                if (response.DataList.size() == 0) {
                    requestEvents(false, offset, pageSize);
                    return;
                }
                events.addAll(response.DataList);
            }

            eventAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first event with this Id; rows call it from their delete listener.
     */
    void removeEvent(int eventId) {
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).Id == eventId) {
                events.remove(i);
                eventAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Reads the activity's events field on every call, so reassigning events and then calling
     * notifyDataSetChanged is enough to show the new list.
     */
    public class EventAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, not the event Id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is built only when there is no view to reuse. Its delete listener goes
            // through removeEvent by event Id, so it stays correct when the row is later rebound
            // to another event.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_event, null);
                viewHolder = new ViewHolder();
                viewHolder.contentView = (EventItemView) convertView.findViewById(R.id.message_content);
                viewHolder.buttonsView = (EventActionBar) convertView.findViewById(R.id.message_buttons);
                viewHolder.imagesView = (EventImagesView) convertView.findViewById(R.id.message_images);
                viewHolder.contentView.deleteListener = new EventItemView.OnDeleteListener() {
                    @Override
                    public void onDeleted(EventItemView view, int eventId) {
                        removeEvent(eventId);
                    }
                };
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            EventData event = events.get(position);
            viewHolder.buttonsView.bindEvent(event, true);
            viewHolder.contentView.setData(event);
            viewHolder.contentView.avatarClickable = false;

            List<Integer> images = event.Images;
            // For an event with a nonzero RefEventId, the row shows the referenced event's images
            // instead of its own.
            if (event.RefEventId != 0) {
                images = event.RefEvent.Images;
            }

            // The image strip is hidden when there are no images, so a reused row does not keep
            // the images of its previous event.
            if (images.size() > 0) {
                viewHolder.imagesView.setVisibility(View.VISIBLE);
                viewHolder.imagesView.setData(images);
            } else {
                viewHolder.imagesView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    private class ViewHolder {
        public EventItemView contentView;
        public EventActionBar buttonsView;
        public EventImagesView imagesView;
    }
}
