/*
 * Signs the user in with an account and password, or through Sina Weibo or WeChat authorization
 * via ShareSDK, then stores the session in preferences. The password path runs submitLogin, which
 * validates the input, then loginWithPassword. The third-party path calls authorize; its listener
 * calls onPlatformAuthorized, which sets the token, openId and refreshToken fields that
 * loginWithPlatform reads. Both paths end in onLoginSuccess, which saves cookies, user id, master
 * flag, account and login type, then finishes with result code 333.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.request.LoginRequest;
import com.pelvelin.minjian.message.request.ThirdPartyLoginRequest;
import com.pelvelin.minjian.message.response.LoginResponse;
import com.pelvelin.minjian.utils.CommonUtils;

import java.util.HashMap;

public class LoginActivity extends BaseToolbarActivity
{
    EditText accountInput;
    EditText passwordInput;
    TextView infoView;

    DialogHelper toaster;

    /**
     * Kept so that onLoginSuccess can store the account. It is set on every submit, even when
     * validation fails. Third-party login stores an empty account instead.
     */
    private String account;

    /**
     * Assigned only in onPlatformAuthorized, just before loginWithPlatform reads it, as are openId
     * and refreshToken.
     */
    private String token;

    private String openId;

    private String refreshToken;

    void initView()
    {
        // The ShareSDK started in this method is released by stopSDK in onDestroy. The Weibo and
        // WeChat sign-in calls depend on it running between those two points.
        initToolbar(getString(R.string.login), true);

        //initialize shareSDK
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
    }

    @Override
    protected void setupNavigation(Toolbar toolbar)
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        toaster.finishActivity(this, true);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Hides any progress dialog still showing when the activity goes away.
        toaster.hideProgress();

        ShareSDK.stopSDK();
    }

    void submitLogin()
    {
        String account = accountInput.getText().toString();
        this.account = account;
        String password = passwordInput.getText().toString();

        // The checks run in order and stop at the first failure: empty account, then empty
        // password, then account format. Each failure focuses the field that needs fixing.
        if (account.isEmpty())
        {
            toaster.showToast(getString(R.string.account_empty));
            accountInput.requestFocus();
        }
        else if (password.isEmpty())
        {
            toaster.showToast(getString(R.string.hint_password));
            passwordInput.requestFocus();
        }
        else if (!CommonUtils.isValidAccount(account))
        {
            toaster.showToast(getString(R.string.account_format_error));
            accountInput.requestFocus();
        }
        else
        {
            // Every exit of loginWithPassword ends in showError or onLoginSuccess, and both hide
            // this progress dialog.
            toaster.showProgress(getString(R.string.login_wait));

            loginWithPassword(account, password);
        }
    }

    void loginWithPassword(String userName, String password)
    {
        LoginRequest request = new LoginRequest();

        request.OS = CommonUtils.getOsName();
        request.UserName = userName;
        request.Password = password;
        request.Version = appState.getVersion();

        LoginResponse response = appState.getApi().login(request);

        // A null response counts as a network error. Otherwise a non-null status message means
        // failure, and the first detailed error, when it has a message, is shown in place of the
        // summary message.
        if (response == null)
            showError(getString(R.string.login_error_network));
        else if (response.ResponseStatus != null && response.ResponseStatus.Message != null)
        {
            String errorMessage = response.ResponseStatus.Errors != null && response.ResponseStatus.Errors.size() > 0
                    && response.ResponseStatus.Errors.get(0).Message != null
                    ? response.ResponseStatus.Errors.get(0).Message
                    : response.ResponseStatus.Message;

            showError(errorMessage);
        }
        else
        {
            // Type 0 marks a password login; onLoginSuccess stores the account only for this type.
            onLoginSuccess(response, 0);
        }
    }

    void onLoginSuccess(LoginResponse response, int type)
    {
        // Saves the ss-id and ss-pid cookies held by the API client before the user data is
        // written.
        saveCredentials();

        // Each preference is put and applied on its own editor item.
        UserSession.UserDataItem item = appState.getPrefs().edit().userId().put(response.UserId);

        item.apply();

        item = appState.getPrefs().edit().master().put(response.IsMaster);

        item.apply();

        item = appState.getPrefs().edit().account().put(type == 0 ? account : "");

        item.apply();

        toaster.hideProgress();

        item = appState.getPrefs().edit().loginType().put(type);

        item.apply();

        // Callers see 333 after a login here. A completed registration instead ends this screen
        // with RESULT_OK in onActivityResult.
        setResult(333);

        finish();
    }

    void showError(String msg)
    {
        toaster.hideProgress();

        toaster.showToast(msg);
    }

    void saveCredentials()
    {
        String ssId = appState.getApi().getCookie("ss-id");

        String ssPid = appState.getApi().getCookie("ss-pid");

        UserSession.UserDataItem item = appState.getPrefs().edit().ssId().put(ssId);

        // Both cookies are put on the same editor item and applied together.
        item.ssPid().put(ssPid).apply();
    }

    void openRegister()
    {
        // Request code 1 is the one onActivityResult checks for.
        RegisterActivity_.newIntentBuilder(this).startForResult(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result from registration leaves this screen open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            // After registration the cookies are saved, but no user id, account or login type is
            // stored.
            saveCredentials();

            setResult(RESULT_OK);

            finish();
        }
    }

    void openPasswordRecovery()
    {
        PasswordActivity_.intent(this).start();
    }

    void loginWithSinaWeibo()
    {
        // The outcome arrives in authListener, and each of its three callbacks hides the progress
        // dialog shown below.
        Platform sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);

        sina.setPlatformActionListener(authListener);

        sina.authorize();

        toaster.showProgress("正在请求登录授权...");
    }

    void loginWithWechat()
    {
        Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);

        wechat.setPlatformActionListener(authListener);

        wechat.authorize();

        toaster.showProgress("正在请求登录授权...");
    }

    /**
     * The code becomes the login type. 2 and 3 pick the Weibo and WeChat endpoints in
     * loginWithPlatform and are stored as loginType. 0 makes loginWithPlatform return without
     * sending a request.
     */
    int platformCode(String platformName)
    {
        int type = 0;

        if (platformName == SinaWeibo.NAME)
        {
            type = 2;
        }
        else if (platformName == Wechat.NAME)
        {
            type = 3;
        }

        return type;
    }

    void loginWithPlatform(int type)
    {
        ThirdPartyLoginRequest request = new ThirdPartyLoginRequest();

        request.Token = token;

        request.OpenId = openId;

        request.OS = CommonUtils.getOsName();

        request.Version = appState.getVersion();

        request.RefreshToken = refreshToken;

        LoginResponse response = null;

        if (type == 2)
        {
            response = appState.getApi().loginWeibo(request);
        }
        else if (type == 3)
        {
            response = appState.getApi().loginWechat(request);
        }
        else
        {
            return;
        }

        // Same outcome handling as loginWithPassword: a null response is a network error, a status
        // message is a failure, and anything else is a success.
        if (response == null)
            showError(getString(R.string.login_error_network));
        else if (response.ResponseStatus != null && response.ResponseStatus.Message != null)
        {
            String message = response.ResponseStatus.Errors != null && response.ResponseStatus.Errors.size() > 0
                    && response.ResponseStatus.Errors.get(0).Message != null
                    ? response.ResponseStatus.Errors.get(0).Message
                    : response.ResponseStatus.Message;

            showError(message);
        }
        else
        {
            onLoginSuccess(response, type);
        }
    }

    /**
     * Copies the platform's token, user id and refresh token into fields, because
     * loginWithPlatform reads them from there rather than from parameters.
     */
    void onPlatformAuthorized(Platform platform)
    {
        PlatformDb db = platform.getDb();

        String token = db.getToken();

        String openId = db.getUserId();

        int type = platformCode(platform.getName());

        this.token = token;

        this.openId = openId;

        this.refreshToken = db.get("refresh_token");

        toaster.showProgress(getString(R.string.login_wait));

        loginWithPlatform(type);
    }

    void showMessage(String msg)
    {
        toaster.showToast(msg);
    }

    /**
     * Cancelling only hides the progress dialog, which onCancel already does; no message is shown.
     */
    void onAuthCancelled()
    {
    }

    PlatformActionListener authListener = new PlatformActionListener()
    {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res)
        {
            // Hides the authorization progress; onPlatformAuthorized then shows the login-wait
            // progress.
            toaster.hideProgress();

            onPlatformAuthorized(platform);
        }

        @Override
        public void onError(Platform platform, int action, Throwable t)
        {
            toaster.hideProgress();

            // The throwable's own message is shown as the toast text.
            showMessage(t.getMessage());
        }

        @Override
        public void onCancel(Platform platform, int action)
        {
            toaster.hideProgress();

            onAuthCancelled();
        }
    };
}
