/*
 * Resets a password in two steps: an SMS verification code is sent to a phone number, then the
 * account, code and new password are sent to the server. Sending a code disables the send button
 * and starts a 60-second countdown, driven by a Handler that posts itself a message once a second.
 * The SMS SDK reports the send result through an event handler that is registered only between
 * onStart and onStop. A failed send resets the countdown at once. The reset request runs on a
 * background thread, and its result is handled on the UI thread.
 */
package com.pelvelin.minjian.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.request.ChangePasswordRequest;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.utils.CommonUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 重置密码
 */
@EActivity(R.layout.activity_reset_password)
public class ResetPasswordActivity extends BaseToolbarActivity {

    @ViewById
    View confirmButton;
    @ViewById
    TextView sendCodeButton;
    @ViewById
    EditText phoneInput;
    @ViewById
    EditText codeInput;
    @ViewById
    EditText newPasswordInput;
    @ViewById
    EditText confirmPasswordInput;

    @Bean
    DialogHelper dialogHelper;

    /**
     * Counts down the seconds shown on the send button; resetCountdown puts it back to 60.
     */
    private int secondsLeft = 60;

    @AfterViews
    void initPage() {
        initToolbar("重置密码", true);

        //启动短信验证sdk
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered in onStart and removed in onStop, so SMS results that arrive while the screen
        // is stopped are not delivered to it.
        SMSSDK.registerEventHandler(smsEventListener);
    }

    @Override
    public void onStop() {
        SMSSDK.unregisterEventHandler(smsEventListener);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops any pending countdown tick so the handler does not update the button after the
        // activity is destroyed.
        countdownHandler.removeMessages(1);
    }

    @Click(R.id.sendCodeButton)
    void sendVerificationCode() {
        String phone = phoneInput.getText().toString();
        if (phone.isEmpty()) {
            dialogHelper.showToast(getString(R.string.hint_phone));
            phoneInput.requestFocus();
        } else if (!CommonUtils.isPhoneNumber(phone)) {
            dialogHelper.showToast(getString(R.string.account_format_error));
            phoneInput.requestFocus();
        } else {
            // send verify code
            SMSSDK.getVerificationCode("86", phone);

            // The label starts at 60 and the first tick one second later lowers secondsLeft to 59;
            // the button stays disabled until the countdown ends or the send fails.
            sendCodeButton.setText(String.format(getString(R.string.verification_code_retry), 60));
            sendCodeButton.setEnabled(false);
            countdownHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * 重置密码
     */
    @Click(R.id.confirmButton)
    void resetPassword() {
        String phone = phoneInput.getText().toString();
        if (phone.isEmpty()) {
            dialogHelper.showToast(getString(R.string.account_empty));
            phoneInput.requestFocus();
        } else {
            // Here the account may be a phone number or an email, while sending a code accepts
            // only a phone number.
            boolean isPhone = CommonUtils.isPhoneNumber(phone);
            boolean isEmail = CommonUtils.isEmail(phone);
            if (!isPhone && !isEmail) {
                dialogHelper.showToast(getString(R.string.account_format_error));
                phoneInput.requestFocus();
            } else {
                String code = codeInput.getText().toString();
                if (code.isEmpty()) {
                    dialogHelper.showToast(getString(R.string.hint_verification_code));
                    codeInput.requestFocus();
                } else {
                    String newPassword = newPasswordInput.getText().toString();
                    if (newPassword.isEmpty()) {
                        dialogHelper.showToast(getString(R.string.hint_new_password));
                        newPasswordInput.requestFocus();
                    } else {
                        String confirmPassword = confirmPasswordInput.getText().toString();
                        if (confirmPassword.isEmpty()) {
                            // An empty confirmation gets the same message as a mismatch.
                            dialogHelper.showToast(getString(R.string.password_not_match));
                            confirmPasswordInput.requestFocus();
                        } else if (!newPassword.equals(confirmPassword)) {
                            dialogHelper.showToast(getString(R.string.password_not_match));
                            confirmPasswordInput.requestFocus();
                        } else {
                            // The progress dialog shown here is hidden in
                            // handlePasswordChangeResponse, whatever the result.
                            dialogHelper.showProgress(getString(R.string.change_password_wait));
                            // post request to api
                            requestPasswordChange(phone, newPassword, code);
                        }
                    }
                }
            }
        }
    }

    @UiThread
    void onCodeSent(boolean success) {
        if (success) {
            dialogHelper.showToast(getString(R.string.sms_verification_code_sent));
        } else {
            dialogHelper.showToast(getString(R.string.sms_verification_code_send_error));

            // On send failure the button is re-enabled immediately and the countdown starts over.
            resetCountdown();
        }
    }

    @Background
    void requestPasswordChange(String account, String newPassword, String code) {
        ChangePasswordRequest request = new ChangePasswordRequest();
        // The account goes into the Phone field whether it was entered as a phone number or as an
        // email.
        request.Phone = account;
        request.NewPassword = newPassword;
        request.VerifyCode = code;
        request.OS = CommonUtils.getOsName();

        BaseResponse response = appState.getApi().changePassword(request);

        handlePasswordChangeResponse(response);
    }

    @UiThread
    void handlePasswordChangeResponse(BaseResponse response) {
        dialogHelper.hideProgress();

        if (BaseResponse.hasError(response)) {
            dialogHelper.showToast(BaseResponse.getErrorMessage(response));
        } else {
            dialogHelper.showToast(getString(R.string.change_password_success));
            // The activity closes only after a successful change; on error the user stays on the
            // form with the inputs kept.
            finish();
        }
    }

    private void resetCountdown() {
        // Removing the pending tick first stops a countdown already in progress from changing the
        // button back after it is re-enabled.
        countdownHandler.removeMessages(1);
        secondsLeft = 60;
        sendCodeButton.setText(R.string.send_verification_code);
        sendCodeButton.setEnabled(true);
    }

    /**
     * 验证码提示
     */
    private EventHandler smsEventListener = new EventHandler() {

        @Override
        public void afterEvent(int event, int result, Object arg2) {
            // Only the result of requesting a verification code is acted on, and every other SDK
            // event is ignored.
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    onCodeSent(true);
                } else {
                    onCodeSent(false);
                }
            }
        }
    };

    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick lowers the count and schedules the next one; for example, after 60 ticks
            // the count reaches 0, resetCountdown re-enables the button, and no further tick is
            // scheduled.
            if (msg.what == 1) {
                secondsLeft--;
                if (secondsLeft == 0) {
                    resetCountdown();
                    secondsLeft = 60;
                } else {
                    sendCodeButton.setText(String.format(getString(R.string.verification_code_retry), secondsLeft));
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };
}
