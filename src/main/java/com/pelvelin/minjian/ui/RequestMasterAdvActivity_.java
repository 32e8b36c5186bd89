/*
 * Binds the master application screen, tobe_master_adv, onto MasterProfileEditActivity. Before the
 * parent's onCreate runs, it stores the application object as apiClient, sets dialogHelper and
 * reads a serialized MasterRequest from the launch intent. The view-change callback then binds the
 * cover, two text editors with their counters and six photo views, wires their click handlers and
 * calls setupViews. Upload and submission run together on a background thread, and progress and
 * the server response are sent back to the main thread. The nested builder's withMasterRequest
 * writes the extra under the key that readMasterRequest reads.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.MyApplication_;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.request.MasterRequest;
import com.pelvelin.minjian.message.response.BaseResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RequestMasterAdvActivity_ extends MasterProfileEditActivity implements HasViews, OnViewChangedListener {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onViewChangedNotifier_ becomes the current notifier while initialize and the parent's
        // onCreate run, so the listener registration lands on this activity. The prior notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation triggers onViewChanged. Until then every view field is null, including during
        // the parent's onCreate.
        setContentView(R.layout.tobe_master_adv);
    }

    private void initialize(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // apiClient is filled with the application object returned by MyApplication_.getInstance.
        this.apiClient = MyApplication_.getInstance();
        this.dialogHelper = MainThreadAlertDialogHelper.create(this);
        // Read here, before super.onCreate, so request is already set when the parent's onCreate
        // and later setupViews run.
        readMasterRequest();
    }

    /**
     * Each overload notifies only after the platform has installed the new content, so rebinding
     * sees it.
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
     * Callers start the screen through this builder; pair it with withMasterRequest to hand over
     * the request.
     */
    public static RequestMasterAdvActivity_.RequestMasterIntentBuilder newIntentBuilder(Context context) {
        return new RequestMasterAdvActivity_.RequestMasterIntentBuilder(context);
    }

    /**
     * Any id missing from the current layout yields null, and its listener is skipped. Fields are
     * reassigned on every content change.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        coverImage = (SimpleDraweeView) hasViews.internalFindViewById(R.id.btn_add_image);
        introEdit = (EditText) hasViews.internalFindViewById(R.id.introduce);
        introCounter = (TextView) hasViews.internalFindViewById(R.id.introduce_count);
        experienceEdit = (EditText) hasViews.internalFindViewById(R.id.experience);
        experienceCounter = (TextView) hasViews.internalFindViewById(R.id.experience_count);
        photo1 = (SimpleDraweeView) hasViews.internalFindViewById(R.id.upload_detail_image1);
        photo2 = (SimpleDraweeView) hasViews.internalFindViewById(R.id.upload_detail_image2);
        photo3 = (SimpleDraweeView) hasViews.internalFindViewById(R.id.upload_detail_image3);
        photo4 = (SimpleDraweeView) hasViews.internalFindViewById(R.id.upload_detail_image4);
        photo5 = (SimpleDraweeView) hasViews.internalFindViewById(R.id.upload_detail_image5);
        photo6 = (SimpleDraweeView) hasViews.internalFindViewById(R.id.upload_detail_image6);
        // btn_next and cover are used only to attach handlers and are not stored.
        View btn_next = hasViews.internalFindViewById(R.id.btn_next);
        View cover = hasViews.internalFindViewById(R.id.cover);

        if (btn_next != null) {
            btn_next.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RequestMasterAdvActivity_.this.submitInfo();
                }
            });
        }

        // Tapping the cover image view picks a cover, while the separate cover view retakes it.
        // Both act on the cover, but through different methods.
        if (coverImage != null) {
            coverImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RequestMasterAdvActivity_.this.pickCoverImage();
                }
            });
        }

        if (cover != null) {
            cover.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RequestMasterAdvActivity_.this.retakeCoverImage();
                }
            });
        }

        // Each photo view calls its own picker, so the slot number comes from which handler fires.
        if (photo1 != null) {
            photo1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RequestMasterAdvActivity_.this.pickPhoto1();
                }
            });
        }

        if (photo2 != null) {
            photo2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RequestMasterAdvActivity_.this.pickPhoto2();
                }
            });
        }

        if (photo3 != null) {
            photo3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RequestMasterAdvActivity_.this.pickPhoto3();
                }
            });
        }

        if (photo4!= null) {
            photo4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RequestMasterAdvActivity_.this.pickPhoto4();
                }
            });
        }

        if (photo5 != null) {
            photo5.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RequestMasterAdvActivity_.this.pickPhoto5();
                }
            });
        }

        if (photo6!= null) {
            photo6.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RequestMasterAdvActivity_.this.pickPhoto6();
                }
            });
        }

        // setupViews runs after every view is bound and after request was read in initialize, so
        // it may use both.
        setupViews();
    }

    /**
     * Leaves request unchanged when there are no extras or the ExtraMasterRequest key is absent.
     * For example, an intent carrying only other extras keeps whatever request was set before. A
     * value of another type stored under that key would fail the cast.
     */
    private void readMasterRequest() {
        Bundle extras = getIntent().getExtras();
        if (extras!= null) {
            if (extras.containsKey("ExtraMasterRequest")) {
                this.request = (MasterRequest) extras.getSerializable("ExtraMasterRequest");
            }
        }
    }

    /**
     * Replacing the intent re-reads the extra, so a new MasterRequest overrides the old one; an
     * intent without the key keeps the previous request.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readMasterRequest();
    }

    /**
     * Builds an intent aimed at RequestMasterAdvActivity_, carrying any extras added through it.
     */
    public static class RequestMasterIntentBuilder extends ActivityIntentBuilder<RequestMasterAdvActivity_.RequestMasterIntentBuilder> {
        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public RequestMasterIntentBuilder(Context context) {
            super(context, RequestMasterAdvActivity_.class);
        }

        // Starts through the support fragment, the fragment, the activity or the plain context, whichever is set first
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-activity context starts the screen without a result, and
                        // requestCode is not used there.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the request under ExtraMasterRequest, the same key readMasterRequest looks up.
         * Changing one key without the other would leave request unset on arrival.
         */
        public RequestMasterAdvActivity_.RequestMasterIntentBuilder withMasterRequest(MasterRequest masterRequest_) {
            return super.extra("ExtraMasterRequest", masterRequest_);
        }
    }

    /**
     * Progress can be reported from the upload thread, while the parent's display code runs on the
     * main thread. super avoids re-entering this override.
     */
    void showUploadProgress(final int current, final int total) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                RequestMasterAdvActivity_.super.showUploadProgress(current, total);
            }
        }, 0);
    }

    /**
     * The submit response is passed unchanged to the parent's handler on the main thread.
     */
    void handleSubmitResult(final BaseResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                RequestMasterAdvActivity_.super.handleSubmitResult(response);
            }
        }, 0);
    }

    /**
     * Starts the combined upload and submit off the main thread and returns at once. A Throwable
     * it throws is forwarded to the default uncaught-exception handler.
     */
    void uploadImagesAndSubmit() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    RequestMasterAdvActivity_.super.uploadImagesAndSubmit();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
