/*
 * Shows the signed-in user's profile and lets them change the avatar, nickname and signature. An
 * avatar change is a chain of activity results. The camera (request 1) or gallery (request 2) sets
 * cropSourceUri, and startCrop sends it to a square cropper that writes cropOutputUri. The crop
 * result uploads a copy that may be downscaled, then onAvatarUploaded reloads the profile and
 * removes temp files. Nickname and signature are edited in SettingEditActivity_ (requests 4 and 5)
 * and sent by saveProfileChange. userInfo holds the last loaded profile and is what edits change
 * and send.
 */
package com.pelvelin.minjian.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvelin.minjian.MyApplication;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.api.UrlBuilder;
import com.pelvelin.minjian.message.request.SetMyInfoRequest;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.HeadImageResponse;
import com.pelvelin.minjian.message.response.MyInfo;
import com.pelvelin.minjian.utils.BitmapUtils;
import com.pelvelin.minjian.utils.ObjectStore;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;

import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class BaseMyInfoActivity extends BaseToolbarActivity {

	MyApplication appServices;
	UserSession accountManager;
	DialogHelper dialogs;

	SimpleDraweeView avatarView;
	TextView nicknameView;
	TextView signatureView;
	TextView masterBadge;
	View locationRow;
	TextView locationView;

	int userId;

	/**
	 * Starts as an empty object so that edits made before the first successful load do not
	 * dereference null.
	 */
	MyInfo userInfo = new MyInfo();

	private boolean useHighResCrop = true;
	private Uri cropSourceUri;
	/**
	 * The crop output path is fixed once per activity instance, stamped with its creation time,
	 * and reused for every crop.
	 */
	private Uri cropOutputUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
			"tmp_crop_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
	/**
	 * Tells cleanup whether cropSourceUri is a temp file this screen created (camera) or an
	 * existing gallery item, which is never deleted.
	 */
	private boolean capturingFromCamera = false;

	void init() {
		initToolbar(getString(R.string.person_details), true);

		userId = appServices.getPrefs().userId().get();
		loadInfo();
	}

	void loadInfo() {
		showInfo(appServices.getApi().getMyInfo(userId));
	}

	void showInfo(MyInfo info) {
		if (BaseResponse.hasError(info)) {
			dialogs.showToast(BaseResponse.getErrorMessage(info));
		} else {
			// Without a head image, the avatar view keeps whatever it showed before.
			if (info.HeadImage != null)
				avatarView.setImageURI(Uri.parse(UrlBuilder.userHeadImageUrlAt(appServices.getApi(),
						appServices.getPrefs().userId().get(), info.HeadImage.Id)));

			nicknameView.setText(info.Nickname);
			signatureView.setText(info.Signature);

			// The location comes from local preferences, not from the loaded profile; the row stays
			// shown when it is empty so that a city can be picked there.
			locationView.setText(appServices.getPrefs().location().get());
			if (info.IsMaster) {
				masterBadge.setVisibility(View.VISIBLE);
			}
			masterBadge.setText(info.City);
			// Stored last, so a failed load keeps the previous profile for later edits.
			userInfo = info;
		}
	}

	void showAvatarMenu() {
		showPopup(avatarView);
	}

	void editNickname() {
		SettingEditActivity_.intentBuilder(this).withTitle(getString(R.string.user_nickname)).withValue(userInfo.Nickname)
				.startForResult(4);
	}

	void editSignature() {
		SettingEditActivity_.intentBuilder(this).withTitle(getString(R.string.whatup)).withValue(userInfo.Signature)
				.startForResult(5);
	}

	void onPhotoCleared() {
	}

	/**
	 * The current city and the listener travel as ObjectStore keys; the picked city is kept in the
	 * session and shown at once.
	 */
	void pickCity() {
		Intent intent = new Intent(this, CityChooseActivity_.class);
		intent.putExtra("nameId", ObjectStore.getInstance().put(appServices.getPrefs().location().get()));
		intent.putExtra("delegateExtraId", ObjectStore.getInstance().put(new CityPickerActivity.OnCityPickedListener() {
			@Override
			public void onCityPicked(String city) {
				appServices.getPrefs().edit().location().put(city).apply();
				locationView.setText(city);
			}
		}));
		startActivity(intent);
	}

	public void showPopup(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_capture:
					launchCamera();
					return true;
				case R.id.menu_gallery:
					pickFromGallery();
					return true;
				default:
					return false;
				}
			}
		});
		inflater.inflate(R.menu.menu_change_image, popup.getMenu());
		popup.show();
	}

	private void launchCamera() {
		capturingFromCamera = true;
		// The camera writes the photo to this new file, which then becomes the crop source.
		cropSourceUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				"tmp_portrait_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropSourceUri);
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			capturingFromCamera = false;
			dialogs.showToast("没有可以拍照的应用");
		}
	}

	private void pickFromGallery() {
		capturingFromCamera = false;
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_gallery_app)), 2);
	}

	private void startCrop() {
		// Maximum crop edge is 1080 px when high resolution is on, otherwise 300 px.
		int size = useHighResCrop ? 1080 : 300;

		Crop.of(cropSourceUri, cropOutputUri).asSquare().withMaxSize(size, size)
				.start(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: // camera
			if (resultCode == RESULT_OK) {
				startCrop();
			}
			break;
		case 2: // gallery
			if (resultCode == RESULT_OK) {
				// For the gallery, the chosen item's URI becomes the crop source.
				cropSourceUri = data.getData();
				startCrop();
			}
			break;
		case Crop.REQUEST_CROP: // crop result
			if (resultCode == RESULT_OK) {
				dialogs.showProgress(getString(R.string.upload_image_wait));
				uploadAvatar(cropOutputUri);
			} else {
				// A cancelled or failed crop discards the camera photo, while gallery images are
				// kept.
				if (capturingFromCamera)
					deleteTempFile(cropSourceUri.getPath());
			}
			break;
		case 4: // nickname
			if (resultCode == RESULT_OK) {
				// The view and the model are updated before the save call, and the save result is
				// not checked.
				userInfo.Nickname = data.getStringExtra("result_value");
				nicknameView.setText(userInfo.Nickname);
				saveProfileChange();
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				userInfo.Signature = data.getStringExtra("result_value");
				signatureView.setText(userInfo.Signature);
				saveProfileChange();
			}
			break;
		}
	}

	void saveProfileChange() {
		SetMyInfoRequest request = new SetMyInfoRequest();
		// Both fields are sent on every save, so changing one also resends the current value of
		// the other.
		request.Nickname = userInfo.Nickname;
		request.Signature = userInfo.Signature;
		appServices.getApi().updateMyInfo(userId, request);
	}

	void uploadAvatar(Uri uri) {

		MultiValueMap<String, Object> data = new LinkedMultiValueMap<String, Object>();
		String path = compressImage(uri.getPath());
		// An image that cannot be compressed fails the upload like a refused one.
		if (path == null) {
			onAvatarUploaded(null);
			return;
		}
		data.add("file", new FileSystemResource(path));
		HeadImageResponse response = appServices.getApi().uploadHeadImage(userId, data);
		onAvatarUploaded(response);
	}
	
	String compressImage(String compressPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true; // read only the image size first
		BitmapFactory.decodeFile(compressPath, opts);
		// Only the header is decoded, to read the size. Images over 2000 px on either side are
		// re-encoded and smaller ones are uploaded as they are: 3000x1500 is downsampled into the
		// cache file, while 1800x1800 returns the input path.
		if (opts.outWidth > 2000 || opts.outHeight > 2000) {
			File imageCacheFile = new File(getApplicationContext().getCacheDir(), "event_upload_temp.png");
			if (imageCacheFile.exists())
				imageCacheFile.delete();
			FileOutputStream fos = null;
			Bitmap bitmap = null;
			try {
				fos = new FileOutputStream(imageCacheFile);
				bitmap = BitmapUtils.decodeBitmap(compressPath, 2, 2000, 2000, Bitmap.Config.RGB_565, null, null);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				// On success the cache file path is returned, and any exception returns null.
				return imageCacheFile.getAbsolutePath();
			} catch (Exception e) {
				return null;
			} finally {
				if (fos != null)
					try {
						fos.close();
					} catch (Exception e) {
					}
				// The stream is closed and the bitmap released after writing, on both success and
				// failure.
				if (bitmap != null)
					bitmap.recycle();
			}
		} else
			return compressPath;
	}

	void deleteTempFile(String path) {
		File file = new File(path);
		if (file.exists())
			file.delete();
	}

	void onAvatarUploaded(HeadImageResponse response) {
		dialogs.hideProgress();
		if (BaseResponse.hasError(response)) {
			dialogs.showToast(BaseResponse.getErrorMessage(response));
		} else {
			loadInfo();
			// Temp files are removed only after a successful upload, and a gallery source is never
			// deleted.
			if (capturingFromCamera)
				deleteTempFile(cropSourceUri.getPath());
			deleteTempFile(cropOutputUri.getPath());
			setResult(444, getIntent().putExtra("changed", true));
		}
	}
}
