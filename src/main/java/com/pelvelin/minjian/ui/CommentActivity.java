/*
 * Posts a comment on the order given by orderId, rejects blank text with a toast, and closes the
 * screen once the API accepts it.
 */
package com.pelvelin.minjian.ui;

import android.widget.EditText;

import com.pelvelin.minjian.message.response.BaseResponse;

public class CommentActivity extends BaseToolbarActivity {
    public int orderId;
    EditText commentInput;
    DialogHelper notifier;

    void init() {
        initToolbar("评论", true);
    }

    void submit() {
        String comment = commentInput.getText().toString();
        // Whitespace-only input is rejected, yet the untrimmed text is what gets sent.
        if (comment.trim().isEmpty()) {
            notifier.showToast("评论内容不能为空");
        } else {
            sendComment(comment);
        }
    }

    void sendComment(String comment) {
        notifier.showProgress(null);
        BaseResponse response = appState.getApi().commentOrder(orderId, comment);
        if (BaseResponse.hasError(response)) {
            notifier.showError(response);
        } else {
            notifier.showToast("评价成功");
            finish();
        }
        // Reached on both outcomes, so the progress indicator is hidden after an error too.
        notifier.hideProgress();
    }
}
