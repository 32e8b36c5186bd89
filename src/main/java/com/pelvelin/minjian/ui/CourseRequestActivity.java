/*
 * Collects a user's request for one course and sends it to the server. On the UI thread, submit
 * reads the form and rejects an empty name or phone with a toast. It then shows a non-cancelable
 * progress dialog and hands the filled CourseRequest to sendRequest on a background thread.
 * onSubmitResult hides the progress; on success it also shows a toast and closes the screen, while
 * on failure the form stays open for another try.
 */
package com.pelvelin.minjian.ui;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.request.CourseRequest;
import com.pelvelin.minjian.message.response.BaseResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_course_request)
public class CourseRequestActivity extends BaseToolbarActivity {

    @ViewById
    EditText nameInput;

    @ViewById
    EditText phoneInput;

    @ViewById
    EditText addressInput;

    @ViewById
    EditText messageInput;

    @ViewById
    EditText ageInput;

    @ViewById
    Spinner genderSpinner;

    @ViewById
    Switch hasBasicSwitch;

    @Extra
    public int courseId;

    @Bean
    DialogHelper dialogs;

    @Bean
    ApiClient api;

    @AfterViews
    void init() {
        initToolbar(getString(R.string.i_want_master), true);
    }

    @Click(R.id.submitButton)
    void submit() {
        if(api.isBusy()){

        }else {
            CourseRequest request = new CourseRequest();
            request.Name = nameInput.getText().toString();
            // Only an empty name is rejected; a name of spaces alone passes.
            if (request.Name.isEmpty()) {
                dialogs.showToast("名字不能为空");
                return;
            }

            request.Phone = phoneInput.getText().toString();
            if (request.Phone.isEmpty()) {
                dialogs.showToast("手机号不能为空");
                return;
            }
            request.Address = addressInput.getText().toString();
            // A blank or non-numeric age becomes 0 instead of blocking submission.
            request.Age = parseAge(ageInput.getText().toString());
            request.CourseId = courseId;
            // Gender is the spinner's zero-based position, so reordering the spinner entries
            // changes the values sent.
            request.Gender = genderSpinner.getSelectedItemPosition();
            request.HasBasic = hasBasicSwitch.isChecked();
            request.Message = messageInput.getText().toString();

            dialogs.showProgress("报名提交中...");
            sendRequest(request);
        }

    }

    /**
     * Returns 0 for null, blank or unparseable text; "25" gives 25, while "abc" and " 25 " give 0
     * because untrimmed text reaches parseInt.
     */
    private int parseAge(String text) {
        if (text == null || text.trim().isEmpty()) return 0;
        try {
            return Integer.parseInt(text);
        } catch (Exception ex) {
            return 0;
        }
    }

    @Background
    void sendRequest(CourseRequest request) {
        BaseResponse response = api.getApi().updateCourse(courseId, request);
        if (BaseResponse.hasError(response)) {
            // A null response gets no toast here, but the failure path still runs.
            if (response != null) dialogs.showToast(BaseResponse.getErrorMessage(response));
            onSubmitResult(false);
        } else {
            onSubmitResult(true);

        }
    }

    @UiThread
    void onSubmitResult(boolean result) {
        if (result) {
            dialogs.showToast("报名成功");
            finish();
        }
        // The progress dialog is hidden on both outcomes, after the success toast and finish are
        // issued.
        dialogs.hideProgress();
    }
}
