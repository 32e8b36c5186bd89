/*
 * First step of the master application: collects name, phone, profession, city, work years and up
 * to three labels, then hands a MasterRequest to the next screen. If no masterInfo was supplied,
 * setupViews asks the API for the user's current request. handleMasterInfo then either keeps the
 * form open or jumps to the status page. Otherwise the form is filled from masterInfo. The labels
 * list is shared by addLabel, the removeLabel methods and refreshLabelViews, which keeps the three
 * label views in step with it.
 */
package com.pelvelin.minjian.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.request.MasterRequest;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.MasterResponse;
import com.pelvelin.minjian.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MasterInfoFormActivity extends BaseToolbarActivity {
    TextView titleView;
    EditText nameEdit;
    EditText professionEdit;
    EditText phoneEdit;
    EditText cityEdit;
    EditText workYearsEdit;
    EditText labelInput;
    Button addLabelButton;
    LinearLayout labelsContainer;
    TextView labelView1;
    TextView labelView2;
    TextView labelView3;

    ApiClient apiClient;
    DialogHelper dialogHelper;

    MasterResponse masterInfo;

    List<String> labels= new ArrayList<>();

    void setupViews() {
        initToolbar("成为高手", true);
        if (masterInfo == null) {
            loadMasterInfo();
        }
        else {
            MasterResponse.MasterResponseData info = masterInfo.RequestInfo;
            nameEdit.setText(info.Name);
            professionEdit.setText(info.Profession);
            phoneEdit.setText(info.Phone);
            cityEdit.setText(info.City);
            workYearsEdit.setText(String.valueOf(info.WorkYears));
            // Takes the response's own list, so later adds and removals edit that same list
            // object.
            labels = info.Labels;
            refreshLabelViews();
        }
    }

    void loadMasterInfo() {
        MasterResponse response = apiClient.getApi().getMaster();
        handleMasterInfo(response);
    }

    void handleMasterInfo(MasterResponse response) {
        // On an error the form cannot continue, so after the error dialog the activity closes.
        if (BaseResponse.hasError(response)) {
            dialogHelper.showError(response);
            this.finish();
        }
        else {
            // A missing RequestInfo counts as status 0. Only status 0 leaves the user on the blank
            // form; any other value forwards the response to the status page.
            int status = 0;
            if(null != response.RequestInfo){
                status = response.RequestInfo.Status;
            }
            System.out.println(status);
            switch (status) {
                case 0:
                    break;
                default:
                    openStatusPage(response);
                    break;
            }
        }
    }

    /**
     * Finishes after starting the status page, so going back does not return to this form.
     */
    void openStatusPage(MasterResponse response) {
        RequestMasterStatusActivity_.intentBuilder(this)
                .withMasterResponse(response)
                .start();
        this.finish();
    }

    /**
     * Builds the request from the fields first and validates afterwards. Checks run in field order
     * and stop at the first failure, which gets focus where it has a field and a toast. For
     * example, a filled name with an empty phone stops at the phone check.
     */
    void next() {
        MasterRequest request = new MasterRequest();
        request.RequestInfo = new MasterRequest.MasterRequestData();
        request.RequestInfo.Name = nameEdit.getText().toString();
        request.RequestInfo.Phone = phoneEdit.getText().toString();
        request.RequestInfo.Profession = professionEdit.getText().toString();
        request.RequestInfo.City = cityEdit.getText().toString();
        request.RequestInfo.WorkYears = CommonUtils.parseInt(workYearsEdit.getText().toString());
        request.RequestInfo.Labels = labels;

        // Preserve former values
        if (masterInfo != null) {
            request.RequestInfo.Experience = masterInfo.RequestInfo.Experience;
            request.RequestInfo.Introduce = masterInfo.RequestInfo.Introduce;
        }

        if(request.RequestInfo.Name.isEmpty()){
            nameEdit.requestFocus();
            dialogHelper.showToast("请输入你的真实姓名");
        }else if(request.RequestInfo.Phone.isEmpty()){
            phoneEdit.requestFocus();
            dialogHelper.showToast("请输入你的电话号码");
        }else if(request.RequestInfo.Profession.isEmpty()){
            professionEdit.requestFocus();
            dialogHelper.showToast("请输入你的职业");
        }else if(request.RequestInfo.City.isEmpty()){
            cityEdit.requestFocus();
            dialogHelper.showToast("请输入你的城市");
        }else if(request.RequestInfo.WorkYears < 0){
            workYearsEdit.requestFocus();
            dialogHelper.showToast("请输入正确从业年龄");
        }else if(labels.size() == 0){
            dialogHelper.showToast("请选择标签");
        }
        else {
            openNextStep(request);
        }
    }

    /**
     * Finishes after handing off, so the next step owns the request and this form is not left on
     * the back stack.
     */
    void openNextStep(MasterRequest masterRequest){
        RequestMasterAdvActivity_.newIntentBuilder(this)
                .withMasterRequest(masterRequest)
                .start();

        this.finish();
    }

    void addLabel() {
        // Input is trimmed, so a label of only spaces is ignored and the box keeps its text.
        String label = labelInput.getText().toString().trim();
        if (!label.isEmpty()) {
            // The cap of three matches the three label views. A fourth attempt shows a toast, but
            // the input is still cleared.
            if (labels.size() < 3) {
                labels.add(label);
                refreshLabelViews();
            } else {
                dialogHelper.showToast(getString(R.string.most_label));
            }
            labelInput.setText("");
        }
    }

    void refreshLabelViews() {
        // Each of the three views shows the label at its index or is hidden. For example, with two
        // labels, views 1 and 2 show them and view 3 is gone.
        if (labels.size() > 0) {
            labelView1.setText(labels.get(0));
            labelView1.setVisibility(View.VISIBLE);
        }
        else {
            labelView1.setVisibility(View.GONE);
        }

        if (labels.size() > 1) {
            labelView2.setText(labels.get(1));
            labelView2.setVisibility(View.VISIBLE);
        }
        else {
            labelView2.setVisibility(View.GONE);
        }

        if (labels.size() > 2) {
            labelView3.setText(labels.get(2));
            labelView3.setVisibility(View.VISIBLE);
        }
        else {
            labelView3.setVisibility(View.GONE);
        }
    }

    void removeLabel1() {
        // Removing shifts later labels down one index, so after the refresh the remaining labels
        // fill the views from the first. For example, removing the first of three moves the second
        // into view 1 and hides view 3.
        labels.remove(0);
        refreshLabelViews();
    }

    void removeLabel2() {
        labels.remove(1);
        refreshLabelViews();
    }

    void removeLabel3() {
        labels.remove(2);
        refreshLabelViews();
    }
}
