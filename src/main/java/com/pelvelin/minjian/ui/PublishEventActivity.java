/*
 * Lets the user write a post, attach up to nine images and publish it. Images come from a
 * multi-image selector once the storage permission is granted, requesting it first when needed.
 * Publishing runs uploadImages in the background. That method shrinks each image with a side over
 * 2000 pixels, uploads the images one at a time and collects the returned ids. It then sends the
 * text, the ids and the checkbox state to publishEvent. onPublished handles the result on the UI
 * thread: success sets RESULT_OK, notifies the callback found in ObjectStore under callbackKey,
 * and finishes.
 */
package com.pelvelin.minjian.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.EventImageResponse;
import com.pelvelin.minjian.ui.view.PublishImagesGrid;
import com.pelvelin.minjian.utils.BitmapUtils;
import com.pelvelin.minjian.utils.ObjectStore;
import com.pelvelin.minjian.utils.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@EActivity(R.layout.activity_publish_event)
public class PublishEventActivity extends BaseToolbarActivity
    implements PublishImagesGrid.OnAddClickListener {

    @Bean
    DialogHelper toaster;

    @Bean
    ApiClient apiProvider;

    @Bean
    UserSession sessionProvider;

    /**
     * Key into ObjectStore, not the callback itself. The stored object may be missing, and then
     * callback stays null.
     */
    @Extra
    long callbackKey;

    PublishCallback callback;

    /**
     * Created when publishing starts and dismissed in onPublished on both success and failure.
     */
    ProgressDialog progressDialog;

    /**
     * Holds all paths picked so far; the grid's own list, which drops removed images, sets how
     * many more the picker may return.
     */
    ArrayList<String> selectedImages;

    @ViewById(R.id.content_input)
    EditText contentInput;

    @ViewById(R.id.images_grid)
    PublishImagesGrid imageGrid;

    @ViewById(R.id.anonymous_check)
    CheckBox publicCheckBox;

    public interface PublishCallback {
        void onPublished();
    }

    @Click(R.id.publish)
    void onPublishClicked() {
        ArrayList<String> images = imageGrid.getImagePathes();
        // With no text a toast is shown and nothing is uploaded.
        if( contentInput.getText().toString().equals("") || contentInput.getText() == null ) {
            toaster.showToast(getString(R.string.say_something));
        } else {
            // The upload starts before the dialog is created; updateProgress and onPublished are
            // posted to the main thread, so they run after progressDialog is assigned.
            uploadImages(images);
            progressDialog = ProgressDialog.show(PublishEventActivity.this,
                    null,"信息发布中...", true, true);
        }
    }

    @Override
    public void onAddClick(PublishImagesGrid grid, View view) {
        pickImages();
    }

    private void pickImages(){
        // Below API 16 the picker opens without a permission check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if(android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), PermissionHelper.REQUEST_STORAGE_PERMISSION);
                return;
            }
        }

        // Worked example: with 3 images already in the grid the picker may return at most 6 more.
        final int remaining = 9 - imageGrid.getImagePathes().size();

        MultiImageSelector.create().showCamera(true).count(remaining).single().multi().origin(null).start(this, PermissionHelper.REQUEST_PICK_IMAGES);
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system asks for a rationale, a dialog explains it first. Cancel does nothing,
        // so the picker stays closed.
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title).setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            android.support.v4.app.ActivityCompat.requestPermissions(PublishEventActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // REQUEST_STORAGE_PERMISSION is the request code used for the storage permission; once it
        // is granted, the picker opens again automatically.
        if(requestCode == PermissionHelper.REQUEST_STORAGE_PERMISSION) {
            if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                pickImages();
            }
        } else {
            // Request codes other than the storage permission go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @AfterViews
    void setupViews() {
        initToolbar(getString(R.string.publish_event), true);

        callback = (PublishCallback) ObjectStore.getInstance().get(callbackKey);

        // Preset so that leaving by back reports a cancel. Only a successful publish replaces it
        // with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);

        selectedImages = new ArrayList();

        imageGrid.addListener = this;
        // Starts the grid with an empty list of paths.
        imageGrid.addImages(selectedImages);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_PICK_IMAGES is the request code passed to the image selector in pickImages.
        if(requestCode == PermissionHelper.REQUEST_PICK_IMAGES && resultCode == RESULT_OK) {
            // The selector returns the picked paths under "select_result". They are appended to
            // both the running list and the grid.
            ArrayList<String> selectionResult = data.getStringArrayListExtra("select_result");
            selectedImages.addAll(selectionResult);
            imageGrid.addImages(selectionResult);
        }
    }

    void updateProgress(int current, int maximum) {
        // Worked example: current 0 and maximum 3 show 1/3. Once current equals maximum, the
        // publishing message replaces the count.
        if( current < maximum ) {
            progressDialog.setMessage("正在处理图片 : " + (current + 1) + "/" + maximum);
        }
        else {
            progressDialog.setMessage("信息发布中...");
        }
    }

    @Background
    void uploadImages( ArrayList<String> imagePaths ) {
        EventImageResponse imageResponse;
        List<Integer> imageIds = new ArrayList<>();

        for( int i = 0; i < imagePaths.size(); ++i ) {
            // The message is updated before each image, so a failing image leaves the dialog
            // showing its own number.
            updateProgress(i, imagePaths.size());

            MultiValueMap<String, Object> imageFiles = new LinkedMultiValueMap<>();

            String path = compressImage(imagePaths.get(i));
            // An image that cannot be compressed fails the publish like a refused upload.
            if (path == null) {
                onPublished(null);
                return;
            }
            // Each request carries exactly one image, in a part named "files".
            imageFiles.add("files", new FileSystemResource(path));
            imageResponse = apiProvider.getApi().uploadEventImage(imageFiles);
            if (BaseResponse.hasError(imageResponse)) {
                onPublished(imageResponse);
                return;
            }
            int id = imageResponse.Id;
            // Ids are collected in the same order as the grid's paths, and that order is passed to
            // publishEvent.
            imageIds.add(id);
        }

        // Called with current equal to maximum so the dialog switches back to the publishing
        // message.
        updateProgress(imagePaths.size(), imagePaths.size());

        // Text and the public flag are read from the views on this background thread after all
        // uploads are done.
        onPublished(apiProvider.getApi().publishEvent(contentInput.getText().toString(), imageIds,
                publicCheckBox.isChecked(), 0));
    }

    @UiThread
    void onPublished(EventImageResponse response) {
        // Dismissed before the outcome is checked, so the dialog closes on errors as well.
        progressDialog.dismiss();

        if( BaseResponse.hasError(response) ) {
            // On error the activity stays open, so the user can press publish again and upload
            // every image anew.
            toaster.showToast(BaseResponse.getErrorMessage(response));
        } else {
            setResult(RESULT_OK);
            toaster.showToast(getString(R.string.publish_message_success));

            // Finishes with RESULT_OK set, after telling the callback when one is registered.
            if (callback != null) {
                callback.onPublished();
            }
            finish();
        }
    }

    /**
     * Returns the path to upload: the source itself when both sides are at most 2000 pixels,
     * otherwise a re-encoded copy, or null on failure.
     */
    String compressImage(String sourceFileName) {
        BitmapFactory.Options optionDecode = new BitmapFactory.Options();
        optionDecode.inJustDecodeBounds = true; // 只返回基本信息
        BitmapFactory.decodeFile(sourceFileName, optionDecode);
        // For example, 3000x1500 is re-encoded and 1800x1800 is returned as it is.
        if( optionDecode.outWidth > 2000 || optionDecode.outHeight > 2000) {
            final int maxPixel = 2000;
            // 生成压缩后文件路径
            String tempJpegName = getApplicationContext().getCacheDir()
                    + "/" + "event_upload_temp.png";
            // 查看文件是否存在,如果存在则删除文件
            File fileTempJpegName = new File(tempJpegName);
            if( fileTempJpegName.exists() == true ) {
                fileTempJpegName.delete();
            }

            FileOutputStream fos = null;
            Bitmap bitmap = null;
            try {
                fos = new FileOutputStream(fileTempJpegName );
                bitmap = BitmapUtils.decodeBitmap(sourceFileName,
                        2, maxPixel, maxPixel, Bitmap.Config.RGB_565, null, null);
                // Written as JPEG at quality 80.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            }
            catch (Exception e) {
                // Any failure in opening, decoding or writing returns null, which uploadImages
                // treats as a failed publish.
                return null;
            }
            finally {
                // Close errors are swallowed. The decoded bitmap is recycled whether or not
                // writing succeeded.
                try {
                    fos.close();
                } catch (Exception e) {
                }
                if( bitmap != null ) {
                    bitmap.recycle();
                }
            }
            return fileTempJpegName.getAbsolutePath();
        } else {
            return sourceFileName;
        }
    }

}
