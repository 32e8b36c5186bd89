/*
 * Shows an event's forward, comment and like counts and runs the actions behind them. bindEvent
 * stores the event and a flag that enables detail navigation, then fills the count views. The
 * forward and detail screens receive the event and a callback object parked in ObjectStore and
 * passed by id, and those callbacks update this bar. Liking calls the API, and on success
 * onPlusResult adjusts the count, rebinds and notifies the listener. openForward and openDetail
 * read event without a null check, so bindEvent must run before them.
 */
package com.pelvelin.minjian.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.EventData;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.ui.DialogHelper;
import com.pelvelin.minjian.ui.EventDetailActivity;
import com.pelvelin.minjian.ui.EventDetailActivity_;
import com.pelvelin.minjian.ui.EventForwardActivity;
import com.pelvelin.minjian.ui.EventForwardActivity_;
import com.pelvelin.minjian.utils.ObjectStore;

public class EventActionBar extends LinearLayout {

    public static interface EventActionListener {

        void onForwarded(EventActionBar view, EventData data);

        void onPlusChanged(EventActionBar view, EventData data);
    }

    TextView forwardCountView;
    TextView commentCountView;
    TextView plusCountView;
    ImageView plusIcon;

    UserSession session;
    /**
     * Stays 0 until loadCurrentUserId reads it from the session.
     */
    int currentUserId = 0;

    ApiClient apiManager;

    DialogHelper dialogHelper;

    EventData event = null;

    /**
     * Gates openDetail; it is kept so that rebinding from the detail callbacks preserves the same
     * setting.
     */
    boolean clickable = false;
    public EventActionListener listener;

    public EventActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    void readAttributes(AttributeSet attrs) {

    }

    void loadCurrentUserId() {
        currentUserId = session.userId().get();
    }

    void openForward() {
        EventForwardActivity_.intent(getContext())
                .eventId(ObjectStore.getInstance().put(event.RefEventId == 0 ? event : event.RefEvent))
                .delegateId(ObjectStore.getInstance().put(new EventForwardActivity.ForwardListener() {

                    @Override
                    public void onForwarded(EventForwardActivity activity,
                                            int originalEventId) {
                        // Compares against the event bound at callback time, so a bar rebound to
                        // another event meanwhile does not bump its count.
                        if (originalEventId == event.Id) {
                            event.RefCount++;
                            forwardCountView.setText(event.RefCount + "");
                            if (listener != null)
                                listener.onForwarded(EventActionBar.this, event);
                        }
                    }
                })).start();
    }

    void openDetail() {
        // Does nothing unless the last bindEvent enabled clicks; the exit and close callbacks both
        // rebind with the event the detail screen returns, so counts changed there show here.
        if (clickable) {
            EventDetailActivity_.intent(getContext())
                    .eventId(ObjectStore.getInstance().put(event))
                    .delegateId(ObjectStore.getInstance().put(new EventDetailActivity.EventListener() {

                        @Override
                        public void onExit(EventDetailActivity activity,
                                           EventData event) {
                            bindEvent(event, clickable);
                        }

                        @Override
                        public void onClose(EventData event) {
                            bindEvent(event, clickable);
                        }
                    })).start();
        }
    }

    void onPlusClicked() {
        if (event != null)
            togglePlus();
    }

    void togglePlus() {
        // The requested state is the opposite of the current one; the event captured now is passed
        // on, so the result applies to it even if the bar is rebound before the call returns.
        boolean isPlus = !event.IsPlus;
        BaseResponse resp;
        if (isPlus)
            resp = apiManager.getApi().plusEvent(event.Id);
        else
            resp = apiManager.getApi().unplusEvent(event.Id);

        onPlusResult(event, isPlus, resp);
    }

    void onPlusResult(EventData e, boolean isPlus, BaseResponse resp) {
        String error = BaseResponse.getErrorMessage(resp);
        if (error != null) {
            dialogHelper.showMessage(getContext().getString(R.string.login_error_network),
                    error);
        } else {
            // The count is adjusted locally rather than refetched, and clamped so an unplus on a
            // count of 0 stays at 0.
            e.PlusCount += isPlus ? +1 : -1;
            if (e.PlusCount < 0)
                e.PlusCount = 0;
            e.IsPlus = isPlus;

            // Only refresh the UI if it's still the current event
            if (e == event) {
                bindEvent(e, clickable);
                if (listener != null) {
                    listener.onPlusChanged(this, e);
                }
            }
        }
    }

    public void bindEvent(EventData e, boolean enableClick) {
        // Only the three counts and the icon are refreshed; the icon is chosen from IsPlus.
        event = e;
        clickable = enableClick;
        forwardCountView.setText(String.format("%d", e.RefCount));
        commentCountView.setText(String.format("%d", e.CommentCount));
        plusCountView.setText(String.format("%d", e.PlusCount));
        if (e.IsPlus)
            plusIcon.setImageResource(R.drawable.btn_notfavor);
        else
            plusIcon.setImageResource(R.drawable.btn_isfavor);
    }

}
