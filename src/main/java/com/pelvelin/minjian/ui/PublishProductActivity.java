package com.pelvelin.minjian.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvelin.minjian.message.CatagoryData;
import com.pelvelin.minjian.message.request.CreateProductRequest;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.EventImageResponse;
import com.pelvelin.minjian.message.response.createProductResponse;
import com.pelvelin.minjian.utils.BitmapUtils;

import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * Publishes a new product: name and description with counters, up to six pictures, price, unit,
 * delivery type (post, online, offline with an address), a category and up to three labels. The
 * submit item checks the fields, uploads the pictures one at a time and then creates the product.
 */
public class PublishProductActivity extends BaseToolbarActivity {
    static final int REQUEST_IMAGE = 100;
    static final int REQUEST_CATEGORY = 101;
    static final int REQUEST_LABELS = 102;
    static final int NAME_LIMIT = 30;
    static final int DESCRIPTION_LIMIT = 500;
    static final int MAX_LABELS = 3;

    Toolbar toolbar;
    TextView headerText;
    EditText nameInput;
    TextView nameCounter;
    EditText descriptionInput;
    TextView descriptionCounter;
    ImageView imageSlot1;
    ImageView imageSlot2;
    ImageView imageSlot3;
    ImageView imageSlot4;
    ImageView imageSlot5;
    ImageView imageSlot6;
    EditText priceInput;
    EditText unitInput;
    EditText addressInput;
    TextView statusText;
    TextView categoryText;
    TextView hintText;
    EditText labelInput;
    Button addLabelButton;
    LinearLayout labelContainer;
    TextView labelView1;
    TextView labelView2;
    TextView labelView3;
    RadioGroup typeGroup;
    DialogHelper dialogHelper;

    /** Slot i holds the picture picked for image view i+1; empty slots are skipped at upload. */
    String[] imagePaths = new String[6];
    int pickingSlot = -1;
    CatagoryData category;
    ArrayList<String> labels = new ArrayList<>();
    CreateProductRequest request;

    void initData() {
        initToolbar("发布商品", true);
        updateNameCounter(nameInput.getText(), nameInput);
        updateDescriptionCounter(descriptionInput.getText(), descriptionInput);
        showLabels();
    }

    void updateNameCounter(Editable text, TextView view) {
        nameCounter.setText(String.format("%d/%d", text.length(), NAME_LIMIT));
    }

    void updateDescriptionCounter(Editable text, TextView view) {
        descriptionCounter.setText(String.format("%d/%d", text.length(), DESCRIPTION_LIMIT));
    }

    void chooseCategory() {
        CatagoryChoiceActivity_.newIntentBuilder(this)
                .withLabelId(category == null ? 0 : category.Id)
                .startForResult(REQUEST_CATEGORY);
    }

    /**
     * A typed label is added as it is; with nothing typed the server's labels are offered.
     */
    void addLabel() {
        String text = labelInput.getText().toString().trim();
        if (labels.size() >= MAX_LABELS) {
            dialogHelper.showToast("最多可以选三个标签");
        } else if (text.isEmpty()) {
            startActivityForResult(new Intent(this, LabelSelectActivity_.class), REQUEST_LABELS);
        } else {
            if (!labels.contains(text)) {
                labels.add(text);
            }
            labelInput.setText("");
            showLabels();
        }
    }

    void removeFirstLabel() {
        removeLabel(0);
    }

    void removeSecondLabel() {
        removeLabel(1);
    }

    void removeThirdLabel() {
        removeLabel(2);
    }

    void removeLabel(int index) {
        if (index < labels.size()) {
            labels.remove(index);
            showLabels();
        }
    }

    void showLabels() {
        TextView[] views = {labelView1, labelView2, labelView3};
        for (int i = 0; i < views.length; i++) {
            if (i < labels.size()) {
                views[i].setText(labels.get(i));
                views[i].setVisibility(View.VISIBLE);
            } else {
                views[i].setVisibility(View.GONE);
            }
        }
        labelContainer.setVisibility(labels.isEmpty() ? View.GONE : View.VISIBLE);
    }

    void pickSlot1() {
        pickImage(0);
    }

    void pickSlot2() {
        pickImage(1);
    }

    void pickSlot3() {
        pickImage(2);
    }

    void pickSlot4() {
        pickImage(3);
    }

    void pickSlot5() {
        pickImage(4);
    }

    void pickSlot6() {
        pickImage(5);
    }

    void pickImage(int slot) {
        pickingSlot = slot;
        MultiImageSelector.create().showCamera(true).single().start(this, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_IMAGE && pickingSlot >= 0) {
            ArrayList<String> selections = data.getStringArrayListExtra("select_result");
            if (selections != null && !selections.isEmpty()) {
                ImageView slot = imageSlots()[pickingSlot];
                imagePaths[pickingSlot] = selections.get(0);
                slot.setImageBitmap(BitmapUtils.decodeBitmap(selections.get(0), 2,
                        slot.getMeasuredWidth(), slot.getMeasuredHeight(), Bitmap.Config.RGB_565, null, null));
            }
            pickingSlot = -1;
        } else if (requestCode == REQUEST_CATEGORY) {
            category = (CatagoryData) data.getSerializableExtra("selected_data");
            categoryText.setText(category == null ? "" : category.Name);
        } else if (requestCode == REQUEST_LABELS) {
            ArrayList<String> picked = data.getStringArrayListExtra("labels");
            if (picked != null) {
                for (String label : picked) {
                    if (labels.size() < MAX_LABELS && !labels.contains(label)) {
                        labels.add(label);
                    }
                }
            }
            showLabels();
        }
    }

    ImageView[] imageSlots() {
        return new ImageView[] {imageSlot1, imageSlot2, imageSlot3, imageSlot4, imageSlot5, imageSlot6};
    }

    /**
     * Checks the fields in screen order and reports the first one missing; unit and labels are
     * optional, the address is needed for offline delivery only.
     */
    void publish() {
        String name = nameInput.getText().toString().trim();
        String description = descriptionInput.getText().toString().trim();
        String address = addressInput.getText().toString().trim();
        int price = 0;
        try {
            price = Math.round(Float.parseFloat(priceInput.getText().toString().trim()) * 100);
        } catch (NumberFormatException e) {
            price = 0;
        }
        int type = Math.max(0, typeGroup.indexOfChild(typeGroup.findViewById(typeGroup.getCheckedRadioButtonId())));
        List<String> images = new ArrayList<>();
        for (String path : imagePaths) {
            if (path != null) {
                images.add(path);
            }
        }

        if (name.isEmpty()) {
            nameInput.requestFocus();
            dialogHelper.showToast("请输入商品名称");
        } else if (description.isEmpty()) {
            descriptionInput.requestFocus();
            dialogHelper.showToast("请输入商品描述");
        } else if (images.isEmpty()) {
            dialogHelper.showToast("请至少添加一张商品图片");
        } else if (price <= 0) {
            priceInput.requestFocus();
            dialogHelper.showToast("请输入价格");
        } else if (type == 2 && address.isEmpty()) {
            addressInput.requestFocus();
            dialogHelper.showToast("请输入线下地址");
        } else if (category == null) {
            dialogHelper.showToast("请选择分类");
        } else {
            request = new CreateProductRequest();
            request.Type = type;
            request.Name = name;
            request.Description = description;
            request.Unit = unitInput.getText().toString().trim();
            request.Price = price;
            request.Catagory = category.Id;
            request.Label = new ArrayList<>(labels);
            request.OfflineAddress = address;
            dialogHelper.showProgress("正在上传图片, 请稍候...");
            uploadImages();
        }
    }

    /**
     * Uploads the pictures one at a time, the first becoming the product's head image, then
     * creates the product. A failed upload ends the attempt with the network error message.
     */
    void uploadImages() {
        List<String> paths = new ArrayList<>();
        for (String path : imagePaths) {
            if (path != null) {
                paths.add(path);
            }
        }
        request.Images = new ArrayList<>();
        for (int i = 0; i < paths.size(); ++i) {
            showUploadProgress(i, paths.size());
            MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
            parts.add("files", new FileSystemResource(paths.get(i)));
            EventImageResponse upload = appState.getApi().uploadCover(parts);
            if (BaseResponse.hasError(upload)) {
                onPublishResult(null);
                return;
            }
            request.Images.add(upload.Id);
        }
        request.HeadImage = request.Images.get(0);
        showUploadProgress(paths.size(), paths.size());
        onPublishResult(appState.getApi().createProduct(request));
    }

    /**
     * i is zero-based and shown as i+1; i equal to count switches to the publishing message.
     */
    void showUploadProgress(int i, int count) {
        if (i < count) {
            dialogHelper.showProgress("正在上传图片 : " + (i + 1) + "/" + count);
        } else {
            dialogHelper.showProgress("商品发布中...");
        }
    }

    void onPublishResult(createProductResponse response) {
        dialogHelper.hideProgress();
        if (BaseResponse.hasError(response)) {
            dialogHelper.showToast(BaseResponse.getErrorMessage(response));
        } else {
            dialogHelper.showToast("发布成功");
            setResult(RESULT_OK);
            finish();
        }
    }
}
