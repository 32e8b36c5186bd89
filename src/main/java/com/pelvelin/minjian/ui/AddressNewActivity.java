/*
 * Collects a recipient, phone number and address for a new address, validates them and sends them
 * to the server with addNewAddress. On success it calls the AddressSavedListener stored in
 * ObjectStore under listenerKey and closes. init binds the input views by id, so toggleDefault and
 * onNewSave rely on init having run first.
 */
package com.pelvelin.minjian.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.request.AddNewAddressRequest;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.utils.CommonUtils;
import com.pelvelin.minjian.utils.ObjectStore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

@EActivity
public class AddressNewActivity extends BaseToolbarActivity {
    /**
     * Called after the server accepts the address, just before this screen finishes.
     */
    public interface AddressSavedListener {
        public void onSaved();
    }

    @Bean DialogHelper dialog;
    @Extra long listenerKey;

    AddressSavedListener listener;

    public EditText nameInput;
    public EditText telInput;
    public EditText addressInput;
    public TextView saveButton;
    public TextView defaultCheckbox;

    AddNewAddressRequest request = new AddNewAddressRequest();
    /**
     * Mirrors the checkbox drawn by toggleDefault; starts false, so a new address is not default
     * unless the user toggles it.
     */
    boolean isDefault = false;

    @AfterViews
    public void init() {
        initToolbar(getString(R.string.address_new_title), true);
        listener = (AddressSavedListener) ObjectStore.getInstance().get(listenerKey);

        nameInput = ((EditText)findViewById(R.id.et_new_recipient));
        telInput = ((EditText)findViewById(R.id.et_new_tel));
        addressInput = ((EditText)findViewById(R.id.et_new_add));
        saveButton = (TextView)findViewById(R.id.bt_new_save);
        defaultCheckbox = (TextView)findViewById(R.id.cb_new_ckbox);
    }

    /**
     * The TextView holds no checked state of its own; the flag lives in isDefault and only the
     * background drawable is swapped to match.
     */
    void toggleDefault() {
        isDefault = !isDefault;
        int resId = isDefault ?
                R.drawable.btn_checkbox_checked : R.drawable.btn_checkbox;
        defaultCheckbox.setBackgroundResource(resId);
    }

    /**
     * Checks run in order: empty name, empty phone, empty address, then phone format. The first
     * failure shows a toast, focuses that field and stops, so an empty name together with a
     * malformed phone reports only the name.
     */
    public void onNewSave(View view) {
        if (nameInput.getText().toString().isEmpty()) {
            dialog.showToast(getString(R.string.name_empty));
            nameInput.requestFocus();
        } else if (telInput.getText().toString().isEmpty()) {
            dialog.showToast(getString(R.string.tel_empty));
            telInput.requestFocus();
        } else if (addressInput.getText().toString().isEmpty()) {
            dialog.showToast(getString(R.string.address_empty));
            addressInput.requestFocus();
        } else if (!CommonUtils.isPhoneNumber(telInput.getText().toString())) {
            dialog.showToast(getString(R.string.account_format_error));
            telInput.requestFocus();
        } else {
            // The request is filled only after all checks pass; the same request object is reused
            // on each attempt.
            request.Address = addressInput.getText().toString();
            request.Recipient = nameInput.getText().toString();
            request.Contact = telInput.getText().toString();
            request.IsDefault = isDefault;

            submit();
        }
    }

    void submit() {
        onSubmitted(appState.getApi().addNewAddress(request));
    }

    @UiThread
    void onSubmitted(BaseResponse response) {
        String message = BaseResponse.getErrorMessage(response);
        if (message != null) {
            dialog.showMessage(getString(R.string.address_change_error), message);
        } else {
            if(listener != null)
                listener.onSaved();
            finish();
        }
    }
}
