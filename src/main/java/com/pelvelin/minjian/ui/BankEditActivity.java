/*
 * Edits an existing bank card. init fetches the card and an optional BankEditedListener from
 * ObjectStore using bankKey and listenerKey and fills the three inputs. onEditSave validates them
 * and closes without a server call when nothing changed. Otherwise it builds draft from the inputs
 * plus the original Id and IsDefault, and submit sends it to updateBankCard. On success the
 * listener receives draft and the screen closes.
 */
package com.pelvelin.minjian.ui;

import android.view.View;
import android.widget.EditText;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.BankData;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.utils.ObjectStore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_edit_bank)
public class BankEditActivity extends BaseToolbarActivity {
    /**
     * Receives the updated card after the server accepts the change.
     */
    public interface BankEditedListener {
        public void onEdited(BankData newData);
    }

    @Extra long bankKey;
    @Extra long listenerKey;

    @Bean DialogHelper dialog;
    @Bean UserSession repository;
    @Bean ApiClient apiClient;

    @ViewById EditText cardInput;
    @ViewById EditText nameInput;
    @ViewById EditText bankNameInput;

    String cardNumber;
    String ownerName;
    String bankName;

    /**
     * original is only read; the edits go into draft, so a failed update leaves original as it
     * was.
     */
    BankData original;
    BankData draft = new BankData();

    BankEditedListener listener;

    @AfterViews
    void init() {
        listener = (BankEditedListener) ObjectStore.getInstance().get(listenerKey);
        // The object stored under bankKey must be a BankData, because its fields are read straight
        // into the inputs below.
        original = (BankData) ObjectStore.getInstance().get(bankKey);

        cardInput.setText(original.CardNumber);
        nameInput.setText(original.Name);
        bankNameInput.setText(original.BankName);
    }

    @OptionsItem(R.id.action_back)
    void close() {
        finish();
    }

    /**
     * The first empty field, checked in the order card number, owner name, bank name, gets a toast
     * and focus, and the save stops there.
     */
    public void onEditSave(View sender) {
        if (cardInput.getText().toString().isEmpty()) {
            dialog.showToast(getString(R.string.idcount_empty));
            cardInput.requestFocus();
        } else if (nameInput.getText().toString().isEmpty()) {
            dialog.showToast(getString(R.string.ownername_empty));
            nameInput.requestFocus();
        } else if (bankNameInput.getText().toString().isEmpty()) {
            dialog.showToast(getString(R.string.bankname_empty));
            bankNameInput.requestFocus();
        } else {
            cardNumber = cardInput.getText().toString();
            ownerName = nameInput.getText().toString();
            bankName = bankNameInput.getText().toString();

            // When nothing changed the screen just closes.
            if (cardNumber.equals(original.CardNumber) &&
                ownerName.equals(original.Name) &&
                bankName.equals(original.BankName)) {
                finish();
                return;
            }

            draft.CardNumber = cardNumber;
            draft.Name = ownerName;
            draft.BankName = bankName;
            // Id and IsDefault cannot be edited here, so they are copied from original; the Id
            // also selects which card the server updates.
            draft.IsDefault = original.IsDefault;
            draft.Id = original.Id;
            submit();
        }
    }

    void submit() {
        onSubmitted(apiClient.getApi().updateBankCard(draft.Id, draft));
    }

    @UiThread
    void onSubmitted(BaseResponse response) {
        String message = BaseResponse.getErrorMessage(response);
        if (message != null) {
            dialog.showMessage(getString(R.string.bank_edit_error), message);
        } else {
            if (listener != null) {
                listener.onEdited(draft);
            }
            finish();
        }
    }
}
