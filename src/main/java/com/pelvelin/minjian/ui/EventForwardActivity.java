/*
 * Lets the user forward one event with an added message. The event and an optional ForwardListener
 * come from ObjectStore through two key extras. init shows the event's text and images with its
 * delete button hidden. On send, the text is trimmed and processed, forward publishes it on a
 * background thread, and onForwardResult on the UI thread handles the result. An error is shown in
 * a message dialog and the screen stays open; success tells the listener the forwarded event's id
 * and closes.
 */
package com.pelvelin.minjian.ui;

import android.view.View;
import android.widget.EditText;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.EventData;
import com.pelvelin.minjian.message.response.BaseResponse;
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

import java.util.List;

@EActivity(R.layout.activity_event_forward)
public class EventForwardActivity extends BaseToolbarActivity {

    @Bean
    ApiClient api;
    @Bean
    UserSession sessionManager;
    @Bean
    DialogHelper dialogs;

    @ViewById
    EventImagesView imagesView;
    @ViewById
    EventItemView contentView;
    @ViewById
    EditText messageInput;


    @Extra
    long eventKey;
    @Extra
    long listenerKey;

    List<Integer> images;
    EventData event;
    ForwardListener listener;

    @AfterViews
    void init() {
        initToolbar(getString(R.string.forward_event), true);

        event = (EventData)ObjectStore.getInstance().get(eventKey);
        listener = (ForwardListener)ObjectStore.getInstance().get(listenerKey);

        //Images
        images = event.Images;
        //Content View
        contentView.setData(event);
        // The delete button is hidden so this preview offers no delete.
        contentView.deleteButton.setVisibility(View.GONE);
        //Image
        if (images.size() > 0) {
            // Only the event's own images are shown; an empty list hides the image area.
            imagesView.setData(images);
        } else {
            imagesView.setVisibility(View.GONE);
        }
        messageInput.requestFocus();
    }



    @Click(R.id.sendButton)
    void onSend() {
        // The text is trimmed before processing; an empty message is still sent.
        String forwardMessage = messageInput.getText().toString().trim();
        forwardMessage = CommonUtils.processMessage(forwardMessage);
        forward(forwardMessage);
    }

    @Click(R.id.cancelButton)
    void onCancel() {
        finish();
    }



    @Background
    void forward(String forwardMessage) {
        // No images are sent; the post is public, and event.Id marks it as a forward of the event.
        BaseResponse response = api.getApi().publishEvent(forwardMessage, null, true, event.Id);
        onForwardResult(response);

    }

    @UiThread
    void onForwardResult(BaseResponse response) {
        // A null error message counts as success; any message is shown in the reused dialog and
        // leaves the screen open for another try.
        String message = BaseResponse.getErrorMessage(response);
        if (message != null) {
            dialogs.showMessage(getString(R.string.error), message);
        } else {
            // The listener gets the id of the event that was forwarded, not of the new post.
            if(listener != null)listener.onForwarded(this, event.Id);
            finish();
        }
    }

    public interface ForwardListener {
        void onForwarded(EventForwardActivity forwardActivity, int eventId);
    }
}
