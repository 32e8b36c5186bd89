/*
 * Wires PublishEventActivity up at runtime. onCreate injects a UserSession, the application
 * instance as apiProvider, the toaster, and callbackKey from the extras, all before the superclass
 * runs. Setting the layout fires the notifier, so onViewChanged binds the text input, image grid
 * and checkbox and then calls setupViews. The submit menu item calls onPublishClicked.
 * uploadImages runs its superclass body on a background thread, and updateProgress and onPublished
 * run their superclass bodies on the UI thread. That lets the upload report progress and
 * completion from its worker thread. The nested builder puts the id into the Intent.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.response.EventImageResponse;
import com.pelvelin.minjian.ui.view.PublishImagesGrid;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class PublishMessageActivity_
    extends PublishEventActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Registered by injectDependencies and fired by every setContentView overload, so view binding
     * follows inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only during injection and super.onCreate, so the static
        // registration attaches this activity to it. The previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate triggers onViewChanged, so setupViews sees all
        // three view fields assigned.
        setContentView(R.layout.activity_publish_event);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        // The session, apiProvider and toaster exist before super.onCreate runs.
        sessionProvider = new UserSession(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiProvider = MyApplication_.getInstance();
        toaster = MainThreadAlertDialogHelper.create(this);
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static PublishMessageActivity_.PublishMessageIntentBuilder_ intent(Context context) {
        return new PublishMessageActivity_.PublishMessageIntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        contentInput = ((EditText) hasViews.internalFindViewById(R.id.content));
        imageGrid = ((PublishImagesGrid) hasViews.internalFindViewById(R.id.imageGrid));
        // The checkbox with id if_public is stored as publicCheckBox. Any of the three lookups
        // is null if the layout lacks that id.
        publicCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.if_public));
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.publish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_submit is consumed here, which returns true. Every other item goes to the
        // superclass.
        if (item.getItemId() == R.id.menu_submit) {
            onPublishClicked();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * delegateExtraId is read into callbackKey. If there are no extras or the key is missing,
     * callbackKey keeps its current value.
     */
    private void loadExtras() {
        Bundle args_ = getIntent().getExtras();
        if (args_!= null) {
            if (args_.containsKey("delegateExtraId")) {
                callbackKey = args_.getLong("delegateExtraId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent changes callbackKey only when it carries delegateExtraId.
        loadExtras();
    }

    @Override
    void updateProgress(final int index, final int count) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PublishMessageActivity_.super.updateProgress(index, count);
            }

        }
        , 0L);
    }

    @Override
    void onPublished(final EventImageResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PublishMessageActivity_.super.onPublished(response);
            }

        }
        , 0L);
    }

    @Override
    void uploadImages(final ArrayList<String> images) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PublishMessageActivity_.super.uploadImages(images);
                } catch (Throwable e) {
                    // Any Throwable from the upload goes to the default uncaught-exception handler
                    // instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class PublishMessageIntentBuilder_
        extends ActivityIntentBuilder<PublishMessageActivity_.PublishMessageIntentBuilder_>
    {

        private android.support.v4.app.Fragment supportFragment_;
        private android.app.Fragment fragment_;

        public PublishMessageIntentBuilder_(Context context) {
            super(context, PublishMessageActivity_.class);
        }

        public PublishMessageActivity_.PublishMessageIntentBuilder_ withDelegateId(long callbackKey) {
            // Stored under delegateExtraId, which loadExtras reads back into callbackKey.
            return super.extra("delegateExtraId", callbackKey);
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // The launcher is the first available in this order: support fragment (without
            // lastOptions), framework fragment, Activity via ActivityCompat, then a plain context.
            // A plain context cannot return a result.
            if (supportFragment_!= null) {
                supportFragment_ .startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_ .startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
