/*
 * Renders one event's header (avatar, name, time, pinned label), its text, and a delete button
 * shown only to the event's author. setData binds the event and builds the text, adding the
 * referenced event's author and content for forwards. openUserPortrait and confirmDelete act on
 * the bound event. Deletion asks for confirmation, calls the API with the id captured when the
 * prompt opened, and reports success to deleteListener, which must remove the item itself.
 * loadCurrentUserId must run before setData for the author check to match.
 */
package com.pelvelin.minjian.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.EventData;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.ui.DialogHelper;
import com.pelvelin.minjian.ui.PortraitActivity_;
import com.pelvelin.minjian.utils.CommonUtils;

public class EventItemView extends LinearLayout {

    public static interface OnDeleteListener {

        void onDeleted(EventItemView view, int eventId);
    }

    public View headerView;
    SimpleDraweeView avatarView;
    TextView nameView;
    TextView timeView;
    public View deleteButton;
    TextView contentView;
    TextView topLabel;

    UserSession session;
    /**
     * Stays 0 until loadCurrentUserId reads the session; setData compares it with the event's
     * UserId.
     */
    int currentUserId = 0;
    ApiClient apiManager;
    DialogHelper dialogHelper;

    EventData event = null;
    public boolean avatarClickable = true;

    public OnDeleteListener deleteListener = null;

    public EventItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    void readAttributes(AttributeSet attrs) {

    }

    void loadCurrentUserId() {
        currentUserId = session.userId().get();
    }

    void openUserPortrait() {
        // Reads event.UserId without a null check, so setData must have run first.
        if (avatarClickable)
            PortraitActivity_.intent(getContext()).userId(event.UserId).start();
    }

    void clearContent() {
    }

    void confirmDelete() {
        // Any progress dialog is dismissed before the confirmation prompt appears.
        dialogHelper.hideProgress();

        if (event != null) {
            final int id = event.Id;
            dialogHelper.showConfirmById(
                    R.string.prompt_delete_event_title,
                    R.string.prompt_delete_event_message,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes the event shown when the prompt opened, even if the view
                            // was bound to another one meanwhile.
                            deleteEvent(id);
                        }
                    });
        }
    }

    void deleteEvent(int id) {
        onDeleteResult(id, apiManager.getApi().deleteEvent(id));
    }

    /**
     * Errors are shown under the network-error title; on success the view only notifies the
     * listener and does not hide itself.
     */
    void onDeleteResult(int id, BaseResponse resp) {
        String error = BaseResponse.getErrorMessage(resp);
        if (error != null) {
            dialogHelper.showMessage(getContext().getString(R.string.login_error_network),
                    error);
        } else {
            if (deleteListener != null)
                deleteListener.onDeleted(this, id);
        }
    }

    private boolean top = false;

    /**
     * Takes effect on the next setData, which is where top is read.
     */
    public void setTop(boolean _top) {
        top = _top;
    }

    public void setData(EventData e) {
        if (top) {
            topLabel.setVisibility(View.VISIBLE);
        } else {
            topLabel.setVisibility(View.GONE);
        }
        event = e;
        avatarView.setImageURI(Uri.parse(UrlBuilder.userHeadImageUrl(apiManager.getApi(), event.UserId)));
        nameView.setText(event.NickName);
        timeView.setText(CommonUtils.formatTime(event.CreateTime));

        // The text is hidden whenever the event's own content is null or empty, even for a
        // forward.
        if (event.Content != null && !event.Content.isEmpty()) {
            contentView.setVisibility(View.VISIBLE);
            // For a forward, a second line is added with a fixed prefix, @ and the referenced
            // author's nickname, plus ": " and that event's content when it has any; RefEvent is
            // dereferenced here, so it must be set whenever RefEventId is nonzero.
            if (event.RefEventId != 0) {
                if (event.RefEvent.Content != null
                        && !event.RefEvent.Content.isEmpty()) {
                    contentView
                            .setText(String.format("%s\n\u8f6c\u81ea@%s: %s",
                                    event.Content,
                                    event.RefEvent.NickName, event.RefEvent.Content));
                } else {
                    contentView.setText(String.format("%s\n\u8f6c\u81ea@%s",
                            event.Content, event.RefEvent.NickName));
                }
            } else {
                contentView.setText(String.format("%s", event.Content));
            }
        } else {
            contentView.setVisibility(View.GONE);
        }

        if (currentUserId == event.UserId) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }
}
