/*
 * Registers a new account: the user enters a phone number, asks the SMS SDK for a verification
 * code, then submits the phone, code and password to the app's API. registerSmsSdk sets up the
 * toolbar and the SDK, and it must run before a code is requested, because the SDK's answer comes
 * back through smsEventListener to onVerifyCodeResult. The send button stays disabled while
 * countdownHandler ticks once a second from secondsLeft. resetCountdown re-enables the button when
 * the count ends or the send fails. register checks the inputs and calls doRegister, which ends in
 * onRegisterSuccess or onRegisterError.
 */
package com.pelvelin.minjian.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.request.RegisterRequest;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.RegisterResponse;
import com.pelvelin.minjian.utils.CommonUtils;

/**
 * 注册: phone, SMS code and password (twice), with the user agreement accepted. A registration
 * signs the new user in and finishes with RESULT_OK.
 */
public class RegisterActivity extends BaseToolbarActivity {

    EditText phoneInput;
    EditText passwordInput;
    EditText confirmPasswordInput;
    EditText codeInput;
    TextView sendCodeButton;
    CheckBox agreementCheckBox;

    DialogHelper dialogHelper;

    /**
     * Seconds left before another code may be requested. countdownHandler lowers it, and
     * resetCountdown puts it back to 60.
     */
    private int secondsLeft = 60;

    void registerSmsSdk() {
        initToolbar(getString(R.string.register), true);

        //启动短信验证sdk
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // Without this registration afterEvent is never called, so a failed send would leave the
        // button disabled until the countdown ends; onDestroy removes it again.
        SMSSDK.registerEventHandler(smsEventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering the listener and dropping pending ticks keeps the SDK and the handler from
        // touching this screen's views after it is destroyed.
        SMSSDK.unregisterEventHandler(smsEventListener);
        countdownHandler.removeMessages(1);
    }

    void cancelRegister() {
        finish();
    }

    void openProtocol() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/protocol.html")));
    }

    void requestVerifyCode() {
        String phone = phoneInput.getText().toString();
        if (phone.isEmpty()) {
            dialogHelper.showToast(getString(R.string.hint_phone));
            phoneInput.requestFocus();
        } else if (!CommonUtils.isPhoneNumber(phone)) {
            dialogHelper.showToast(getString(R.string.account_format_error));
            phoneInput.requestFocus();
        } else {
            // "86" is the country code sent with the phone number.
            SMSSDK.getVerificationCode("86", phone);

            // The label shows 60 at once; the first tick, a second later, lowers secondsLeft to
            // 59.
            sendCodeButton.setText(String.format(getString(R.string.verification_code_retry), 60));
            sendCodeButton.setEnabled(false);
            countdownHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * The checks run in order, and the first failure shows its hint and moves focus to the field
     * at fault; the agreement check only shows a toast. The progress dialog appears only when
     * every check passes.
     */
    void register() {
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        if (phone.isEmpty()) {
            dialogHelper.showToast(getString(R.string.hint_phone));
            phoneInput.requestFocus();
        } else if (!CommonUtils.isPhoneNumber(phone)) {
            dialogHelper.showToast(getString(R.string.account_format_error));
            phoneInput.requestFocus();
        } else if (code.isEmpty()) {
            dialogHelper.showToast(getString(R.string.hint_verification_code));
            codeInput.requestFocus();
        } else if (password.isEmpty()) {
            dialogHelper.showToast(getString(R.string.hint_password));
            passwordInput.requestFocus();
        } else if (!password.equals(confirmPassword)) {
            dialogHelper.showToast(getString(R.string.password_not_match));
            confirmPasswordInput.requestFocus();
        } else if (!agreementCheckBox.isChecked()) {
            dialogHelper.showToast(getString(R.string.agreement_unchecked));
        } else {
            dialogHelper.showProgress(getString(R.string.register_wait));
            doRegister(phone, password, code);
        }
    }

    void doRegister(String phone, String password, String code) {
        RegisterRequest request = new RegisterRequest();
        request.Phone = phone;
        request.Password = password;
        request.VerifyCode = code;
        request.OS = CommonUtils.getOsName();
        request.AutoLogin = "true";
        request.Version = appState.getVersion();

        RegisterResponse response = appState.getApi().register(request);

        // A null response is reported as a network error, and an error in the response shows the
        // server's message; in both cases the dialog is hidden and the screen stays open for
        // another try.
        if (response == null) {
            onRegisterError(getString(R.string.login_error_network));
        } else if (BaseResponse.hasError(response)) {
            onRegisterError(BaseResponse.getErrorMessage(response));
        } else {
            onRegisterSuccess(response, phone, password);
        }
    }

    /**
     * The new user is signed in by the registration; LoginActivity keeps the cookies when it sees
     * RESULT_OK.
     */
    void onRegisterSuccess(RegisterResponse response, String phone, String password) {
        dialogHelper.hideProgress();
        // Stores the new user id and the phone as the account before finishing, so the caller that
        // reads RESULT_OK finds them in the preferences.
        appState.getPrefs().edit().userId().put(response.UserId).account().put(phone).apply();
        setResult(RESULT_OK);
        finish();
    }

    void onRegisterError(String msg) {
        dialogHelper.hideProgress();
        dialogHelper.showToast(msg);
    }

    void onVerifyCodeResult(boolean success) {
        if (success) {
            dialogHelper.showToast(getString(R.string.sms_verification_code_sent));
        } else {
            dialogHelper.showToast(getString(R.string.sms_verification_code_send_error));
            // A failed send resets the countdown at once, so the user can ask again without
            // waiting.
            resetCountdown();
        }
    }

    private void resetCountdown() {
        // Pending ticks are removed first, so no queued message lowers the counter after it is
        // reset.
        countdownHandler.removeMessages(1);
        secondsLeft = 60;
        sendCodeButton.setText(R.string.send_verification_code);
        sendCodeButton.setEnabled(true);
    }

    private EventHandler smsEventListener = new EventHandler() {

        @Override
        public void afterEvent(int event, int result, Object data) {
            // Only the get-code event is handled; the SDK's other events are ignored.
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                onVerifyCodeResult(result == SMSSDK.RESULT_COMPLETE);
            }
        }
    };

    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Trace: starting from 60, each tick shows 59, 58 ... 1 and posts the next one; the
            // sixtieth tick reaches 0 and resets instead, so the button stays disabled for about
            // 60 seconds.
            if (msg.what == 1) {
                secondsLeft--;
                if (secondsLeft == 0) {
                    resetCountdown();
                } else {
                    sendCodeButton.setText(String.format(getString(R.string.verification_code_retry), secondsLeft));
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };
}
