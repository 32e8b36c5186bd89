/*
 * Sends a typed text message to the server and closes the screen when it is accepted. sendMessage
 * checks the input on the UI thread, postMessage builds a SendRequest with referenceId as
 * Reference and sends it on a background thread, and onSendResult either shows the error and keeps
 * the text or confirms and finishes.
 */
package com.pelvelin.minjian.ui;

import android.widget.EditText;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.request.SendRequest;
import com.pelvelin.minjian.message.response.BaseResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_message)
public class MessageSendActivity extends BaseToolbarActivity {

    @Extra
    String targetName;

    @Extra
    int userId;

    /**
     * Copied into SendRequest.Reference for every message sent from this screen.
     */
    @Extra
    int referenceId;

    @Bean
    ApiClient api;

    @ViewById(R.id.message_text)
    EditText messageInput;

    @Bean
    DialogHelper dialog;

    @Bean
    UserSession userSession;

    @AfterViews
    void initViews() {
        initToolbar(targetName, true);
    }

    @Click(R.id.btn_send)
    void sendMessage() {
        // Only an exactly empty string is rejected; text made of spaces is still sent.
        if (!messageInput.getText().toString().equals("") &&
                messageInput.getText() != null) {
            postMessage(messageInput.getText().toString());
        } else {
            dialog.showToast(getString(R.string.say_something));
        }
    }

    @Background
    void postMessage(String message) {
        SendRequest request = new SendRequest();
        // Type is always 0 here; only Reference and Body change from one request to the next.
        request.Type = 0;
        request.Reference = referenceId;
        request.Body = message;
        BaseResponse response = api.getApi().sendMessage(request);
        onSendResult(response);
    }

    @UiThread
    void onSendResult(BaseResponse response) {

        // On an error the screen stays open with the typed text, so the user can press send again.
        if (BaseResponse.hasError(response)) {
            dialog.showToast(BaseResponse.getErrorMessage(response));
        } else {
            dialog.showToast(getString(R.string.send_message_success));
            finish();
        }
    }
}
