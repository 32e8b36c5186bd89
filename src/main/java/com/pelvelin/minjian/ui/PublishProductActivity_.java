/*
 * Wires the product-publishing screen onto its parent activity. onCreate inflates
 * activity_publish_product, and the resulting view-change notification runs onViewChanged. That
 * callback binds every form view into the parent's fields, attaches click and text listeners, then
 * calls initData. The options menu's submit item calls publish. Image upload runs on a background
 * thread through BackgroundExecutor, while upload progress and the publish response go back to the
 * main thread through UiThreadExecutor before the parent's handlers run. A nested intent builder
 * starts the screen, optionally for a result.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.createProductResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PublishProductActivity_ extends PublishProductActivity implements HasViews, OnViewChangedListener {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Notifier owned by this activity. onViewChanged fires from it each time any setContentView
     * overload replaces the content, so the view fields are rebound after every layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current notifier, so the listener registration in
        // initialize attaches to this activity's notifier rather than another one. Anything
        // registered during the parent's onCreate attaches here too. The previous notifier is kept
        // so it can be restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so that later registrations elsewhere don't land on this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here, after the parent's onCreate, means every view field is still null while
        // the parent's onCreate runs. This call is what triggers onViewChanged and therefore
        // initData.
        setContentView(R.layout.activity_publish_product);
    }

    private void initialize(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // dialogHelper is set before super.onCreate so the parent can already use it from its own
        // onCreate.
        this.dialogHelper = MainThreadAlertDialogHelper.create(this);
    }

    /**
     * Each overload lets the platform install the new content first and only then notifies, so
     * findViewById in onViewChanged sees the new hierarchy.
     */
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

    /**
     * Entry point for starting this screen. It returns a builder aimed at PublishProductActivity_,
     * so callers get this subclass, with its view binding and thread hand-offs, rather than the
     * bare parent.
     */
    public static PublishProductActivity_.PublishProductIntentBuilder newIntentBuilder(Context context) {
        return new PublishProductActivity_.PublishProductIntentBuilder(context);
    }

    /**
     * Runs after every content change. Each lookup yields null when the current layout lacks that
     * id, which is why every listener below is attached only behind a null check. Fields are
     * reassigned each time, so views from a previous layout are not kept.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        headerText = (TextView) hasViews.internalFindViewById(R.id.toolbar_title);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.my_toolbar);
        nameInput = (EditText) hasViews.internalFindViewById(R.id.et_name);
        nameCounter = (TextView) hasViews.internalFindViewById(R.id.name_count);
        descriptionInput = (EditText) hasViews.internalFindViewById(R.id.et_description);
        descriptionCounter = (TextView) hasViews.internalFindViewById(R.id.desc_count);
        imageSlot1 = (ImageView) hasViews.internalFindViewById(R.id.upload_detail_image1);
        imageSlot2 = (ImageView) hasViews.internalFindViewById(R.id.upload_detail_image2);
        imageSlot3 = (ImageView) hasViews.internalFindViewById(R.id.upload_detail_image3);
        imageSlot4 = (ImageView) hasViews.internalFindViewById(R.id.upload_detail_image4);
        imageSlot5 = (ImageView) hasViews.internalFindViewById(R.id.upload_detail_image5);
        imageSlot6 = (ImageView) hasViews.internalFindViewById(R.id.upload_detail_image6);
        // Price, unit, address and label inputs are bound without listeners, so their values are
        // only read when the parent asks for them.
        priceInput = (EditText) hasViews.internalFindViewById(R.id.et_price);
        unitInput = (EditText) hasViews.internalFindViewById(R.id.et_unit);
        addressInput = (EditText) hasViews.internalFindViewById(R.id.et_address);
        statusText = (TextView) hasViews.internalFindViewById(R.id.et_category_text);
        categoryText = (TextView) hasViews.internalFindViewById(R.id.et_category);
        hintText = (TextView) hasViews.internalFindViewById(R.id.et_label_text);
        labelInput = (EditText) hasViews.internalFindViewById(R.id.et_label);
        addLabelButton = (Button) hasViews.internalFindViewById(R.id.add_label);
        labelContainer = (LinearLayout) hasViews.internalFindViewById(R.id.et_label_lay);
        labelView1 = (TextView) hasViews.internalFindViewById(R.id.label1);
        labelView2 = (TextView) hasViews.internalFindViewById(R.id.label2);
        labelView3 = (TextView) hasViews.internalFindViewById(R.id.label3);
        typeGroup = (RadioGroup) hasViews.internalFindViewById(R.id.type);
        // The whole category row and the category text both call chooseCategory, so a tap on
        // either behaves the same.
        View view_et_category = hasViews.internalFindViewById(R.id.et_category_lay);
        if (view_et_category!= null){
            view_et_category.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PublishProductActivity_.this.chooseCategory();
                }
            });
        }
        if (categoryText != null) {
            categoryText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PublishProductActivity_.this.chooseCategory();
                }
            });
        }
        // addLabel is reached only through this button.
        if (addLabelButton != null) {
            addLabelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PublishProductActivity_.this.addLabel();
                }
            });
        }
        // Each of the three label views removes its own label when tapped, by position: label1
        // removes the first, label2 the second and label3 the third.
        if (labelView1 != null) {
            labelView1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PublishProductActivity_.this.removeFirstLabel();
                }
            });
        }
        if (labelView2 != null) {
            labelView2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PublishProductActivity_.this.removeSecondLabel();
                }
            });
        }
        if (labelView3 != null) {
            labelView3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PublishProductActivity_.this.removeThirdLabel();
                }
            });
        }
        // Each of the six image slots routes to its own picker method, so the slot index is fixed
        // by which listener fires rather than passed as a parameter.
        if (imageSlot1 != null) {
            imageSlot1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PublishProductActivity_.this.pickSlot1();
                }
            });
        }
        if (imageSlot2 != null) {
            imageSlot2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PublishProductActivity_.this.pickSlot2();
                }
            });
        }
        if (imageSlot3 != null) {
            imageSlot3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PublishProductActivity_.this.pickSlot3();
                }
            });
        }
        if (imageSlot4 != null) {
            imageSlot4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PublishProductActivity_.this.pickSlot4();
                }
            });
        }
        if (imageSlot5 != null) {
            imageSlot5.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PublishProductActivity_.this.pickSlot5();
                }
            });
        }
        if (imageSlot6 != null) {
            imageSlot6.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PublishProductActivity_.this.pickSlot6();
                }
            });
        }
        // Looks up et_name a second time, as a TextView, so the watcher can hand both the edited
        // text and the view to updateNameCounter. It is the same view already stored in nameInput.
        final TextView nameEdit = (TextView) hasViews.internalFindViewById(R.id.et_name);
        if (nameEdit != null){
            nameEdit.addTextChangedListener(new TextWatcher(){
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                // Only afterTextChanged does work. The counter updates once per edit with the
                // final Editable; for example, typing a fifth character passes text of length 5.
                @Override
                public void afterTextChanged(Editable s) {
                    PublishProductActivity_.this.updateNameCounter(s,nameEdit);
                }
            });
        }
        final TextView descriptionEdit = (TextView) hasViews.internalFindViewById(R.id.et_description);
        if (descriptionEdit != null){
            descriptionEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    PublishProductActivity_.this.updateDescriptionCounter(s,descriptionEdit);
                }
            });
        }
        // Called last, after all fields and listeners are in place, so initData can read and fill
        // any bound view.
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the publish menu's items to the given menu before the parent's handling runs.
        getMenuInflater().inflate(R.menu.publish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Submit consumes the event by returning true after calling publish. Any other id is left
        // to the parent.
        switch (item.getItemId()) {
            case R.id.menu_submit:{
                publish();
                return true;
            }
            default:{
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Builds the Intent aimed at PublishProductActivity_. The extras and options set through the
     * inherited builder methods are what startForResult sends.
     */
    public static class PublishProductIntentBuilder extends ActivityIntentBuilder<PublishProductActivity_.PublishProductIntentBuilder> {
        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public PublishProductIntentBuilder(Context context) {
            super(context, PublishProductActivity_.class);
        }

        // Starts through the support fragment, the fragment, the activity or the plain context, whichever is set first
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain Context cannot receive a result, so here the screen is started
                        // normally and requestCode is not used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the original context so the caller can chain further
            // steps after launching.
            return new PostActivityStarter(context);
        }
    }

    /**
     * Can be called from the upload thread: the parent's body is posted to the main thread, since
     * it updates views. Calling super rather than showUploadProgress is what keeps this override
     * from posting itself again in a loop.
     */
    void showUploadProgress(final int current, final int total) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PublishProductActivity_.super.showUploadProgress(current, total);
            }
        }, 0);
    }

    /**
     * Same hand-off for the publish response: whatever thread delivers it, the parent's
     * onPublishResult runs on the main thread with the same response object.
     */
    void onPublishResult(final createProductResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PublishProductActivity_.super.onPublishResult(response);
            }
        }, 0);
    }

    /**
     * Moves the parent's upload work off the main thread and returns at once. Any Throwable is
     * passed to the default uncaught-exception handler, so a failure is reported as if uncaught
     * rather than lost inside the executor.
     */
    void uploadImages() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    PublishProductActivity_.super.uploadImages();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
