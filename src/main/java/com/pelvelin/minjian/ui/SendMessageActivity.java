/*
 * Sends a plain text message to the user given by targetUserId and closes the page once the server
 * accepts it. sendMessage rejects an empty box, and sendText builds a type 0 SendRequest that
 * references that user. handleSendResult either shows the server's error or finishes.
 */
package com.pelvelin.minjian.ui;

import android.widget.EditText;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.request.SendRequest;
import com.pelvelin.minjian.message.response.BaseResponse;

public class SendMessageActivity extends BaseToolbarActivity {
    UserSession userSession;
    ApiClient app;
    DialogHelper uiHelper;
    int targetUserId;
    EditText messageEdit;

    void setupViews() {
        initToolbar(getString(R.string.message_him), true);
    }

    void sendMessage() {
        if (messageEdit.getText().toString().equals("") || messageEdit.getText() == null) {
            uiHelper.showToast(getString(R.string.say_something));
        }else {
            sendText(messageEdit.getText().toString());
        }
    }

    void sendText(String text) {
        SendRequest request = new SendRequest();
        request.Type = 0;
        request.Reference = targetUserId;
        request.Body = text;
        BaseResponse response = app.getApi().sendMessage(request);
        handleSendResult(response);
    }

    void handleSendResult(BaseResponse response) {
        if (BaseResponse.hasError(response)) {
            // On an error the page stays open, so the typed text remains for another try.
            uiHelper.showToast(BaseResponse.getErrorMessage(response));
        }
        else {
            finish();
        }
    }
}
