/*
 * Takes comment text and posts it for the event whose id was read from ObjectStore in setupViews.
 * The request runs on a background thread and onCommentSent handles the result on the UI thread,
 * either toasting the error or notifying the callback and closing.
 */
package com.pelvelin.minjian.ui;

import android.widget.EditText;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.utils.ObjectStore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Sends a comment on an event. The event id and the completion callback arrive as keys into
 * ObjectStore, not as values.
 */
@EActivity(R.layout.activity_send_comment)
public class SendCommentActivity extends BaseToolbarActivity {
    @Bean
    DialogHelper toaster;

    @Bean
    ApiClient apiProvider;

    @Bean
    UserSession sessionProvider;

    @Extra
    long eventKey;

    @Extra
    long callbackKey;

    SentCallback callback;

    int eventId;

    @ViewById(R.id.comment_input)
    EditText commentInput;

    public interface SentCallback {
        void onSent();
    }

    @AfterViews
    void setupViews() {
        initToolbar(getString(R.string.send_comment), true);

        // the extras are keys of objects held in ObjectStore
        eventId = (int) ObjectStore.getInstance().get(eventKey);
        // The callback may be absent from the store, and then nothing is notified on success.
        callback = (SentCallback) ObjectStore.getInstance().get(callbackKey);
    }

    @Click(R.id.send)
    void onSendClicked() {
        // With empty text a toast is shown and nothing is sent.
        if( commentInput.getText().toString().equals("") || commentInput.getText() == null) {
            toaster.showToast(getString(R.string.say_something));
        } else {
            sendComment(commentInput.getText().toString());
        }
    }

    @Background
    void sendComment( final String message ) {
        // Uses the eventId loaded in setupViews, so setupViews must run before any send.
        onCommentSent( apiProvider.getApi().commentEvent(eventId, message) );
    }

    @UiThread
    void onCommentSent(BaseResponse response ) {
        if( BaseResponse.hasError(response) ) {
            // On failure the screen stays open with the typed text, so the user can send again.
            toaster.showToast(BaseResponse.getErrorMessage(response));
        } else {
            // On success the screen closes, after telling the callback when one was supplied.
            if( callback != null ) {
                callback.onSent();
            }
            finish();
        }
    }
}
