/*
 * Second step of the master application: takes the MasterRequest from the previous screen and
 * collects an introduction, a work history, a cover image and up to six photos. It then uploads
 * the images and submits the request. Image picks go through the shared PermissionHelper, and a
 * boolean flag set before each pick tells onActivityResult which slot the result belongs to.
 * Chosen paths are kept in coverPath and photoPaths. submitInfo validates, then
 * uploadImagesAndSubmit uploads each image in turn, writes the returned ids into the request and
 * finally sends it, with handleSubmitResult reporting the outcome.
 */
package com.pelvelin.minjian.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.message.request.MasterRequest;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.EventImageResponse;
import com.pelvelin.minjian.utils.BitmapUtils;
import com.pelvelin.minjian.utils.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class MasterProfileEditActivity extends BaseToolbarActivity {
    EditText introEdit;
    TextView introCounter;
    EditText experienceEdit;
    TextView experienceCounter;
    SimpleDraweeView photo1;
    SimpleDraweeView photo2;
    SimpleDraweeView photo3;
    SimpleDraweeView photo4;
    SimpleDraweeView photo5;
    SimpleDraweeView photo6;
    SimpleDraweeView coverImage;

    ApiClient apiClient;
    DialogHelper dialogHelper;

    /**
     * Number of photo slots; it sizes photoPaths, whose indexes 0 to 5 belong to photo1 to photo6.
     */
    final int maxPhotos = 6;
    /**
     * Supplied by the previous step. setupViews prefills from it, and submitInfo writes into its
     * RequestInfo, so it must be set before a submit.
     */
    MasterRequest request;
    /**
     * Character caps enforced by the text watchers. The counter strings in those watchers spell
     * out 2000 and 500 themselves, so changing a cap means changing its format string too.
     */
    int introLimit = 2000;
    int experienceLimit = 500;

    void setupViews() {
        initToolbar("成为高手", true);
        // Read once from the stored preferences when the views are set up.
        userLevel = apiClient.getPrefs().userLevel().get();
        if (request != null) {
            // Prefills the text the previous step carried over into the request.
            introEdit.setText(request.RequestInfo.Introduce);
            experienceEdit.setText(request.RequestInfo.Experience);
        }

        introEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence previousText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the length after the edit, before any trimming below.
                introCounter.setText(String.format("%d/2000字", s.length()));
                selectionStart = introEdit.getSelectionStart();
                selectionEnd = introEdit.getSelectionEnd();
                // Drop the last typed character once the limit is exceeded
                if (previousText.length() > introLimit) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    // Writes the shortened text back into the field and moves the cursor to the
                    // position saved before the delete.
                    introEdit.setText(s);
                    introEdit.setSelection(tempSelection);
                }
            }
        });

        experienceEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence previousText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                experienceCounter.setText(String.format("%d/500字", s.length()));
                selectionStart = experienceEdit.getSelectionStart();
                selectionEnd = experienceEdit.getSelectionEnd();
                // Same trimming as the introduction watcher, measured against experienceLimit.
                if (previousText.length() > experienceLimit) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    experienceEdit.setText(s);
                    experienceEdit.setSelection(tempSelection);
                }
            }
        });
    }

    String introduce;
    String experience;
    /**
     * Path of the chosen cover image. It stays null until setCoverImage receives a selection,
     * which is what submitInfo checks.
     */
    String coverPath;
    int userLevel;
    void submitInfo() {
        introduce = introEdit.getText().toString();
        experience = experienceEdit.getText().toString();
        // Checks run cover, then introduction, then work history, and stop at the first one
        // missing.
        if (coverPath == null) {
            dialogHelper.showToast("请选择你的封面头像");
        }
        else if(introduce.isEmpty()) {
            introEdit.requestFocus();
            dialogHelper.showToast("请输入个人简介");
        }else if(experience.isEmpty()){
            experienceEdit.requestFocus();
            dialogHelper.showToast("请输入工作经历");
        }else{
            // Text is written into the request only after every check passes, so a failed check
            // leaves the request as it was.
            request.RequestInfo.Introduce = introduce;
            request.RequestInfo.Experience = experience;
            uploadImagesAndSubmit();
            dialogHelper.showProgress("信息发布中...");
        }
    }

    /**
     * Uploads each image one at a time, then submits. If any upload fails it stops there and
     * reports the failure, leaving Images partly filled.
     */
    void uploadImagesAndSubmit() {
        dialogHelper.showProgress("正在上传封面, 请稍候...");
        // Photos first, the cover image last
        ArrayList<String> allPaths = new ArrayList<>();
        int photoCount = 0;
        // Empty slots are skipped, so gaps collapse. With photos in slots 1 and 3 plus a cover,
        // allPaths is [slot 1, slot 3, cover] and photoCount is 2.
        for (String path : photoPaths) {
            if (!TextUtils.isEmpty(path)) {
                allPaths.add(path);
                photoCount++;
            }
        }
        if (!TextUtils.isEmpty(coverPath)) {
            allPaths.add(coverPath);
        }

        // Starts a fresh list on each attempt, so ids from an earlier failed attempt are not
        // carried into the new one.
        request.RequestInfo.Images = new ArrayList<>();
        for (int i = 0; i < allPaths.size(); ++i) {
            // Progress counts from one: the first of three images shows 1/3.
            showUploadProgress(i, allPaths.size());
            MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
            // compressImage returns null on failure, which fails the submission like a refused
            // upload.
            String compressed = compressImage(allPaths.get(i));
            if (compressed == null) {
                handleSubmitResult(null);
                return;
            }
            parts.add("files", new FileSystemResource(compressed));
            EventImageResponse upload = apiClient.getApi().uploadCover(parts);
            if (BaseResponse.hasError(upload)) {
                handleSubmitResult(upload);
                return;
            }
            // Because the cover is appended last, indexes below photoCount are photos and the one
            // after them is the cover. In the example above, ids 0 and 1 go to Images and id 2
            // becomes HeadImage.
            if (i < photoCount) {
                request.RequestInfo.Images.add(upload.Id);
            }
            else {
                request.RequestInfo.HeadImage = upload.Id;
            }
        }
        // Called with i equal to the count, which switches the dialog to the publishing message
        // while applyMaster runs.
        showUploadProgress(allPaths.size(), allPaths.size());
        BaseResponse submitResult = apiClient.getApi().applyMaster(request);
        handleSubmitResult(submitResult);
    }

    void showUploadProgress(int i, int count) {
        // i is zero-based, and any i at or past count means all images are done.
        if (i < count) {
            dialogHelper.showProgress("正在处理图片 : " + (i + 1) + "/" + count);
        }
        else {
            dialogHelper.showProgress("信息发布中...");
        }
    }

    void handleSubmitResult(BaseResponse response) {
        // Hides the progress dialog on both the error and success paths.
        dialogHelper.hideProgress();
        if (BaseResponse.hasError(response)){
            dialogHelper.showToast("申请失败");
        }else{
            // On success opens the status page; this activity is not finished here.
            RequestMasterStatusActivity_.intentBuilder(this).start();
        }
    }

    void pickCoverImage() {
        pickingCover = true;
        // Requests a single image; the flag set above routes the result in onActivityResult to
        // setCoverImage.
        picker.pickImages(1, null);
    }

    void retakeCoverImage() {
        // Behaves exactly like pickCoverImage: the new pick replaces coverPath and the shown
        // cover.
        pickingCover = true;
        picker.pickImages(1, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The picker gets the first look; only results it does not report as handled reach the
        // base class.
        if (!picker.handlePermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_PICK_IMAGES is the request code checked for picker results. Every set picking
        // flag is handled, and each handler clears its own flag.
        if (requestCode == PermissionHelper.REQUEST_PICK_IMAGES && resultCode == RESULT_OK) {
            // The picker returns the chosen file paths under this key.
            ArrayList<String> selections = data.getStringArrayListExtra("select_result");
            if (pickingCover) {
                pickingCover = false;
                setCoverImage(selections);
            }

            // Each photo handler shows the picked image scaled to its view's measured size and
            // stores the path at the matching photoPaths index. It then reveals the next slot, so
            // slots open one at a time; photo6 has no next slot.
            if (pickingPhoto1) {
                if (!selections.isEmpty()) {
                    Bitmap bitmap = BitmapUtils.decodeBitmap(selections.get(0), 2,
                            photo1.getMeasuredWidth(), photo1.getMeasuredHeight(), Bitmap.Config.RGB_565, null, null);
                    photo1.setImageBitmap(bitmap);
                    photoPaths[0] = selections.get(0);
                    photo2.setVisibility(View.VISIBLE);
                }
                // The flag is cleared even when nothing was picked, so a later result is not
                // routed to this slot.
                pickingPhoto1 = false;
            }

            if (pickingPhoto2) {
                if (!selections.isEmpty()) {
                    Bitmap bitmap = BitmapUtils.decodeBitmap(selections.get(0), 2,
                            photo2.getMeasuredWidth(), photo2.getMeasuredHeight(), Bitmap.Config.RGB_565, null, null);
                    photo2.setImageBitmap(bitmap);
                    photoPaths[1] = selections.get(0);
                    photo3.setVisibility(View.VISIBLE);
                }
                pickingPhoto2 = false;
            }

            if (pickingPhoto3) {
                if (!selections.isEmpty()) {
                    Bitmap bitmap = BitmapUtils.decodeBitmap(selections.get(0), 2,
                            photo3.getMeasuredWidth(), photo3.getMeasuredHeight(), Bitmap.Config.RGB_565, null, null);
                    photo3.setImageBitmap(bitmap);
                    photoPaths[2] = selections.get(0);
                    photo4.setVisibility(View.VISIBLE);
                }
                pickingPhoto3 = false;
            }

            if (pickingPhoto4) {
                if (!selections.isEmpty()) {
                    Bitmap bitmap = BitmapUtils.decodeBitmap(selections.get(0), 2,
                            photo4.getMeasuredWidth(), photo4.getMeasuredHeight(), Bitmap.Config.RGB_565, null, null);
                    photo4.setImageBitmap(bitmap);
                    photoPaths[3] = selections.get(0);
                    photo5.setVisibility(View.VISIBLE);
                }
                pickingPhoto4 = false;
            }

            if (pickingPhoto5) {
                if (!selections.isEmpty()) {
                    Bitmap bitmap = BitmapUtils.decodeBitmap(selections.get(0), 2,
                            photo5.getMeasuredWidth(), photo5.getMeasuredHeight(), Bitmap.Config.RGB_565, null, null);
                    photo5.setImageBitmap(bitmap);
                    photoPaths[4] = selections.get(0);
                    photo6.setVisibility(View.VISIBLE);
                }
                pickingPhoto5 = false;
            }

            if (pickingPhoto6) {
                if (!selections.isEmpty()) {
                    Bitmap bitmap = BitmapUtils.decodeBitmap(selections.get(0), 2,
                            photo6.getMeasuredWidth(), photo6.getMeasuredHeight(), Bitmap.Config.RGB_565, null, null);
                    photo6.setImageBitmap(bitmap);
                    photoPaths[5] = selections.get(0);
                }
                pickingPhoto6 = false;
            }
        }
    }

    /**
     * Set by the pick methods just before launching the picker and read when its result arrives.
     */
    boolean pickingCover = false;
    boolean pickingPhoto1 = false;
    boolean pickingPhoto2 = false;
    boolean pickingPhoto3 = false;
    boolean pickingPhoto4 = false;
    boolean pickingPhoto5 = false;
    boolean pickingPhoto6 = false;

    void pickPhoto1() {
        pickingPhoto1 = true;
        picker.pickImages(1, null);
    }

    void pickPhoto2() {
        pickingPhoto2 = true;
        picker.pickImages(1, null);
    }

    void pickPhoto3() {
        pickingPhoto3 = true;
        picker.pickImages(1, null);
    }

    void pickPhoto4() {
        pickingPhoto4 = true;
        picker.pickImages(1, null);
    }

    void pickPhoto5() {
        pickingPhoto5 = true;
        picker.pickImages(1, null);
    }

    void pickPhoto6() {
        pickingPhoto6 = true;
        picker.pickImages(1, null);
    }

    /**
     * Paths of picked photos by slot. An entry stays null until its slot gets an image, and
     * uploadImagesAndSubmit skips null or empty entries.
     */
    String[] photoPaths = new String[maxPhotos];

    /**
     * Built with the activity itself, so it can launch the picker and ask for permissions on its
     * behalf.
     */
    PermissionHelper picker = new PermissionHelper(this);
    void setCoverImage(final ArrayList<String> paths) {
        // An empty selection leaves any earlier cover in place.
        if (paths.isEmpty()) return;
        coverImage.setImageURI(Uri.parse(String.format("file://%s", paths.get(0))));
        coverPath = paths.get(0);
    }

    // Downscales images larger than 2000px into a temporary JPEG file; returns null on failure
    String compressImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image's dimensions without decoding its pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        int targetWidth = 2000;
        int targetHeight = 2000;
        // Only images wider or taller than 2000 px are re-encoded. For example, 3000×1500 is
        // downscaled, while anything 2000×2000 or smaller returns the original path unchanged.
        if (imageWidth > targetWidth || imageHeight > targetHeight) {
            Bitmap bitmap = null;
            // The name is fixed, so each call overwrites the previous result.
            // uploadImagesAndSubmit uploads each file before compressing the next, which this
            // relies on.
            File tempFile = new File(getApplicationContext().getCacheDir(), "event_upload_temp.png");
            if (tempFile.exists()) {
                tempFile.delete();
            }
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(tempFile);
                bitmap = BitmapUtils.decodeBitmap(path, 2,
                        targetWidth, targetHeight, Bitmap.Config.RGB_565, null, null);
                // Re-encoded as JPEG at quality 80 into the cache file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                // The path is returned once the bitmap has been written. The finally block then
                // closes the stream and recycles the bitmap.
                return tempFile.getAbsolutePath();
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    stream.close();
                } catch (Exception e) {

                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }

        return path;
    }
}
