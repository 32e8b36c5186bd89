/*
 * A settings screen that shows cache size and app version, with actions to clear the cache, open
 * help, open the account screen, check for updates and log out. init fills the views and starts a
 * version check that only swaps the version text for a badge. checkUpdate runs the same check on
 * demand and asks the user to install. Update kinds are tried in a fixed order (force, then
 * stable, then beta), so each result gives at most one prompt or badge.
 */
package com.pelvelin.minjian.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.pelvelin.minjian.MyApplication;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.VersionResponse;
import com.pelvelin.minjian.utils.FileUtils;
import com.pelvelin.minjian.utils.VersionChecker;

public class BaseSettingActivity extends BaseToolbarActivity {

	MyApplication appServices;
	DialogHelper dialogs;
	TextView cacheSizeView;
	View versionRow;
	TextView versionView;
	TextView newVersionBadge;

	int userId;
	String versionName;
	int minorVersion;

	Context context;

	void init() {
		initToolbar("设置", true);
		context = this.getApplicationContext();
		try {

			// Measuring the cache can throw, and a failure leaves the text as laid out.
			cacheSizeView.setText(FileUtils.getFormattedSize(context.getCacheDir()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		userId = appServices.getPrefs().userId().get();
		// The shown version is the version name plus the build number, so name 1.2 with build 35
		// displays as 1.2.35.
		versionName = appServices.getVersion() + "." + appServices.getBuild();
		minorVersion = appServices.getBuild();

		versionView.setText(versionName);
		showUpdateBadge();
	}

	void closeScreen() {
		this.finish();
	}

	void openHelp() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/help.html"));
		// The activity is started from the application context, which has no task of its own, so
		// the new-task flag is required.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appServices.getApplicationContext().startActivity(intent);
	}

	void openContact() {
		if (appServices.getPrefs().userId().get() == 0) {
			LoginActivity_.intent(this).start();
		} else {
			ConversationActivity_.newIntentBuilder(this).withFeedBack(true).start();
		}
	}

	void clearCache() {
		dialogs.showConfirmById(R.string.clear_cache_title, R.string.clear_cache_message,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The size is read again after clearing, so the screen shows what remains
						// rather than assuming zero.
						FileUtils.clearCache(context, context.getCacheDir().toString());

						try {
							cacheSizeView.setText(FileUtils.getFormattedSize(context.getCacheDir()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialogs.showToast(getString(R.string.cache_cleared));
					}
				});
	}

	void checkUpdate() {

		final VersionChecker checker = new VersionChecker();
		checker.check(new VersionChecker.VersionCallback() {
			public void onVersionChecked(final VersionResponse versionRsp) {
				// A forced update takes priority. Stable is offered only when there is no forced
				// update, and beta only when neither applies.
				if (checker.isForceUpdate(versionRsp)) {
					dialogs.showConfirm("升级", "当前版本"+versionName + ",请升级到"+versionRsp.Force.Version+",否则某些功能可能无法正常使用", 
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									checker.openDownload(versionRsp.Force.Url);
								}
							});
				} else if (!checker.isForceUpdate(versionRsp) && checker.isStableUpdate(versionRsp)) {
					dialogs.showConfirm("升级", "当前版本"+versionName + "升级到稳定版"+versionRsp.Stable.Version+",确定要升级吗?", 
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									checker.openDownload(versionRsp.Stable.Url);
								}
							});
				} else if (!checker.isForceUpdate(versionRsp) && !checker.isStableUpdate(versionRsp) && checker.isBetaUpdate(versionRsp)) {
					dialogs.showConfirm("升级", "当前版本"+versionName + "升级到体验版"+versionRsp.Beta.Version+",确定要升级吗?", 
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									checker.openDownload(versionRsp.Beta.Url);
								}
							});
				} else {
					// When no update of any kind exists, a toast is shown instead of a dialog.
					dialogs.showToast(getString(R.string.new_version_));
				}
			}
		});
	}

	void showUpdateBadge() {
		final VersionChecker checker = new VersionChecker();
		checker.check(new VersionChecker.VersionCallback() {
			public void onVersionChecked(final VersionResponse versionRsp) {
				// Only the badge changes here and no dialog opens, so this check stays quiet.
				if (checker.isForceUpdate(versionRsp)) {
					versionView.setVisibility(View.GONE);
					newVersionBadge.setVisibility(View.VISIBLE);
					newVersionBadge.setText(" "+getString(R.string.new_version)+" ");
				} else if (!checker.isForceUpdate(versionRsp) && checker.isStableUpdate(versionRsp)) {
					versionView.setVisibility(View.GONE);
					newVersionBadge.setVisibility(View.VISIBLE);
					newVersionBadge.setText(" "+getString(R.string.new_version)+" ");
				} else if (!checker.isForceUpdate(versionRsp) && !checker.isStableUpdate(versionRsp) && checker.isBetaUpdate(versionRsp)) {
					versionView.setVisibility(View.GONE);
					newVersionBadge.setVisibility(View.VISIBLE);
					newVersionBadge.setText(" "+getString(R.string.new_version)+" ");
				} 
			}
		});
	}

	void confirmLogout() {
		// When userId is 0, no dialog is shown and nothing happens.
		if (userId != 0) {
			dialogs.showConfirmById(R.string.logout_dialog_title, R.string.logout_dialog_message,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					});
		}
	}

	void logout() {
		BaseResponse response = appServices.getApi().logout();
		onLogoutResult(response);
	}

	void onLogoutResult(BaseResponse response) {
		// On error the response's message is shown and the login is kept.
		if (BaseResponse.hasError(response)) {
			dialogs.showToast(BaseResponse.getErrorMessage(response));
		} else {
			// The local login is cleared only after the server confirms the logout, and the screen
			// then closes with a result code.
			appServices.clearLogin();
			setResult(777);
			finish();
		}
	}
}
