/*
 * Extends MessageActivity to set app, notifier, feedBack, referenceId and chatName before
 * super.onCreate. It then sets the conversation layout and binds the input, send button, refresh
 * layout and list before calling setup(). Message loading and sending methods are wrapped as
 * background tasks, and the list and input updates as Runnables. Because these override the
 * superclass methods, the superclass's own calls, such as loading and then applying a response,
 * pass through the wrappers. IntentBuilder writes the three extras that readExtras maps onto the
 * fields.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.ResponseMessage;

import android.support.v4.app.ActivityCompat;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConversationActivity_ extends MessageActivity implements HasViews, OnViewChangedListener {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value the static call returns is handed back to it after super.onCreate, so the
        // onViewChangedNotifier_ field is in place only for the superclass onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Before super.onCreate, so the superclass already sees all five fields set.
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // After super.onCreate, through the override below, so binding and setup() happen only
        // after the superclass has finished.
        setContentView(R.layout.conversation_activity);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.app = MyApplication_.getInstance();
        this.notifier = com.pelvelin.minjian.ui.MainThreadAlertDialogHelper.create(this);
        // Last, after app and notifier are set; each extra that is absent leaves its field
        // unchanged.
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // After super.setContentView so the views exist when the activity is handed to the
        // onViewChangedNotifier_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Callers use this builder so the started class is this subclass, with its fields and
     * wrappers.
     */
    public static ConversationActivity_.IntentBuilder newIntentBuilder(Context context) {
        return new ConversationActivity_.IntentBuilder(context);
    }

    // Binds the views and their listeners once the content view is set.
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the layout lacks the id; the listeners below are set only
        // on views that exist.
        inputField = (EditText) hasViews.internalFindViewById(R.id.edit_message);
        // sendButton is found by R.id.btn_send and gets the send listener below; it is typed as
        // TextView.
        sendButton = (TextView) hasViews.internalFindViewById(R.id.btn_send);
        refreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout);
        messageList = (ListView) hasViews.internalFindViewById(R.id.conversation_list);
        View view = hasViews.internalFindViewById(R.id.btn_back);
        if (sendButton!= null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click on the send view calls sendFromInput in the superclass.
                    ConversationActivity_.this.sendFromInput();
                }
            });
        }
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConversationActivity_.this.close();
                }
            });
        }
        if (inputField!= null) {
            // hasFocus is not checked, so scrollToBottom is called both when the input gains focus
            // and when it loses it.
            inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    ConversationActivity_.this.scrollToBottom();
                }
            });
        }
        // Last, so setup() sees every view and listener bound.
        setup();
    }

    private void readExtras() {
        // Null when the intent has no extras.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("feedBack")) {
                // feedBack is stored in the feedBack field; getBoolean yields false when the value
                // is of another type.
                this.feedBack = extras_.getBoolean("feedBack");
            }
            if (extras_.containsKey("memberId")) {
                // getInt matches withMemberId, and getString below gives null for a non-string
                // value.
                this.referenceId = extras_.getInt("memberId");
            }
            if (extras_.containsKey("memberName")) {
                this.chatName = extras_.getString("memberName");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent replaces only the fields whose keys it carries.
        readExtras();
    }

    // Runs on the UI thread.
        @Override
    void resetInput() {
        // Each Runnable calls the superclass body with a delay of 0L; the arguments are final so
        // the anonymous class can capture them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConversationActivity_.super.resetInput();
            }
        }, 0L);
    }

        @Override
    void onNewMessages(final ResponseMessage response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The response object is passed on unchanged, as with the prepend and replace
                // handlers below.
                ConversationActivity_.super.onNewMessages(response);
            }
        }, 0L);
    }

        @Override
    void prependMessages(final ResponseMessage response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConversationActivity_.super.prependMessages(response);
            }
        }, 0L);
    }

        @Override
    void replaceMessages(final ResponseMessage response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ConversationActivity_.super.replaceMessages(response);
            }
        }, 0L);
    }

        @Override
    void clearPreviousChat() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Takes no arguments and is wrapped the same way as the handlers above.
                ConversationActivity_.super.clearPreviousChat();
            }
        }, 0L);
    }

    // Runs in the background.
        @Override
    void loadOlderMessages() {
        // Builds a task around the superclass body and hands it to the static call with empty
        // strings and 0L; the superclass body does the work.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {



            @Override
            public void execute() {
                try {
                    ConversationActivity_.super.loadOlderMessages();
                } catch (Throwable e) {
                    // Any Throwable from the body goes to the default uncaught handler with the
                    // current thread instead of ending inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

        @Override
    void sendMessage(final String message) {
        // The message string is captured at call time, so a later edit to the input does not
        // change what this task sends.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {



            @Override
            public void execute() {
                try {
                    ConversationActivity_.super.sendMessage(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

        @Override
    void sendReply(final String replyText) {
        // replyText is captured the same way and passed unchanged to the superclass sendReply.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {



            @Override
            public void execute() {
                try {
                    ConversationActivity_.super.sendReply(replyText);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

        @Override
    void loadNewer(final int count) {
        // count is an int and reaches the superclass loadNewer as passed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {



            @Override
            public void execute() {
                try {
                    ConversationActivity_.super.loadNewer(count);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

        @Override
    void loadLatest(final boolean resetAll) {
        // resetAll is passed through unchanged; the superclass body decides what it resets.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {



            @Override
            public void execute() {
                try {
                    ConversationActivity_.super.loadLatest(resetAll);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder extends ActivityIntentBuilder<ConversationActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ConversationActivity_.class);
        }

        public ConversationActivity_.IntentBuilder withFeedBack(boolean feedBack) {
            // Each with* method writes under the exact key readExtras reads, so renaming one side
            // alone would leave the field unset.
            return super.extra("feedBack", feedBack);
        }

        public ConversationActivity_.IntentBuilder withMemberId(int memberId) {
            // Put as an int to match getInt in readExtras.
            return super.extra("memberId", memberId);
        }

        public ConversationActivity_.IntentBuilder withMemberName(String memberName) {
            return super.extra("memberName", memberName);
        }


        // Starts the activity for a result, through a fragment when one is set.
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // supportFragment is tried first, then fragment, then context; the request code is dropped
            // only in the final context.startActivity branch.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Built from context whichever branch ran.
            return new PostActivityStarter(context);
        }

    }

}
