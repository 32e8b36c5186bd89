/*
 * Shows one course's cover, introduction, price, image gallery and request button, and opens the
 * request form. The cover URL is built in init from the courseId extra alone. Every onResume
 * starts loadDetail on a background thread, and showDetail applies its response on the UI thread.
 * An error response shows a toast and closes the screen. The request button stays invisible until
 * a detail without an error has arrived, so it cannot be tapped before the request state is known.
 */
package com.pelvelin.minjian.ui;

import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.ImageInfo;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.GetCourseDetailResponse;
import com.pelvelin.minjian.ui.view.RatioItemFrame;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_course_detail)
public class CourseDetailActivity extends BaseToolbarActivity {

    @Bean
    ApiClient api;

    @Bean
    DialogHelper dialogs;

    @ViewById
    SimpleDraweeView coverImage;

    @ViewById
    TextView introText;

    @ViewById
    View requestButton;

    @ViewById
    TextView requestText;

    @ViewById
    TextView priceText;

    @ViewById
    LinearLayout imageContainer;

    /**
     * Course identifier supplied by the starter; used for the cover URL, the detail request and
     * the request form.
     */
    @Extra
    public int courseId;

    /**
     * Toolbar title supplied by the starter, shown before any detail has loaded.
     */
    @Extra
    public String title;

    @AfterViews
    void init() {
        initToolbar(title, true);
        coverImage.setImageURI(Uri.parse(UrlBuilder.courseCoverUrl(api.getApi(), courseId)));
        // INVISIBLE keeps the button's space in the layout while hiding it until showDetail knows
        // whether the course was already requested.
        requestButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means coming back from the request form fetches the current
        // request state again.
        loadDetail();
    }

    @Background
    void loadDetail() {
        GetCourseDetailResponse response = api.getApi().getCourseDetail(courseId);
        showDetail(response);
    }

    @UiThread
    void showDetail(GetCourseDetailResponse response) {
        if (BaseResponse.hasError(response)) {
            dialogs.showToast(BaseResponse.getErrorMessage(response));
            finish();
            return;
        }
        introText.setText(response.Introduce);
        requestButton.setVisibility(View.VISIBLE);

        // A missing or blank Unit gives just the amount; otherwise the unit follows a slash, e.g.
        // Price 5000 with Unit "次" shows 50.00元/次.
        if (response.Unit == null || response.Unit.trim().isEmpty()) {
            // Price is in hundredths of a yuan, e.g. 12950 shows as 129.50元.
            priceText.setText(String.format("%.2f元", response.Price / 100f));
        } else {
            priceText.setText(String.format("%.2f元/%s", response.Price / 100f, response.Unit));
        }

        // Each resume reloads the detail, so the previous images are removed first.
        imageContainer.removeAllViews();
        for (ImageInfo image : response.ImageList) {
            // Each gallery entry is a fresh frame inflated without a parent, then added below with
            // full width and content height.
            RatioItemFrame item = (RatioItemFrame)View.inflate(this, R.layout.radio_image_view, null);
            // The frame gets the image's own width and height so each entry is sized from that
            // pair.
            item.setRatio(image.Width, image.Height);
            SimpleDraweeView iv=(SimpleDraweeView)item.findViewById(R.id.image);
            iv.setImageURI(Uri.parse(UrlBuilder.courseImageUrl(api.getApi(), response.Id, image.Id)));
            imageContainer.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // An already requested course shows the done label and has its button disabled; otherwise
        // the label invites a request.
        requestText.setText(response.IsRequested? R.string.already_request : R.string.i_want_master);
        if(response.IsRequested) requestButton.setEnabled(false);

    }

    @Click(R.id.requestButton)
    void openRequest() {
        // The request form needs only the course id.
        CourseRequestActivity_.intent(this).courseId(courseId).start();
    }
}
