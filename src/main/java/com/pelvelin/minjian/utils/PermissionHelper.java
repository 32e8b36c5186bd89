package com.pelvelin.minjian.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.pelvelin.minjian.R;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * Opens the image picker for an activity, asking for the storage permission first. The picked
 * paths come back to the activity's onActivityResult with request code 100 as a String ArrayList
 * under "select_result"; the activity hands its permission results to handlePermissionsResult.
 */
public class PermissionHelper {

    public static final int REQUEST_PICK_IMAGES = 100;

    public static final int REQUEST_STORAGE_PERMISSION = 101;

    private final Activity activity;

    private int count;

    private ArrayList<String> origin;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Picks up to count images (one for a count of 1); origin lists paths to show as already
     * chosen, or null.
     */
    public void pickImages(int count, ArrayList<String> origin) {
        this.count = count;
        this.origin = origin;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, activity.getString(R.string.mis_permission_rationale));
                return;
            }
        }
        MultiImageSelector selector = MultiImageSelector.create().showCamera(true).count(count).origin(origin);
        if (count == 1) {
            selector.single();
        } else {
            selector.multi();
        }
        selector.start(activity, REQUEST_PICK_IMAGES);
    }

    private void requestPermission(final String permission, String rationale) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new android.support.v7.app.AlertDialog.Builder(activity)
                    .setTitle(R.string.mis_permission_dialog_title).setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_STORAGE_PERMISSION);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_STORAGE_PERMISSION);
        }
    }

    /**
     * Answers true when the result was the storage request made here; once granted, the picker
     * opens with the last arguments.
     */
    public boolean handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_STORAGE_PERMISSION) {
            return false;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImages(count, origin);
        }
        return true;
    }
}
