/*
 * Edits one recipient address and submits it. init takes a save listener and the address being
 * edited out of ObjectStore, using the two keys passed as extras, then fills the three inputs and
 * the default checkbox from that address. onEditSave checks the inputs and closes without a
 * request when nothing differs. Otherwise it builds a new RecipientAddress and passes it to save
 * on a background thread. handleSaveResponse runs on the UI thread: on success it notifies the
 * listener and closes, and on failure it leaves the form open.
 */
package com.pelvelin.minjian.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.RecipientAddress;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.utils.ObjectStore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_address_edit)
public class AddressEditActivity extends BaseToolbarActivity {

    @Bean
    DialogHelper toast;
    @Bean
    UserSession userSession;
    @Bean
    ApiClient apiClient;

    @ViewById
    EditText nameInput, telInput, addressInput;
    @ViewById
    TextView defaultCheckbox;

    /**
     * These are keys into ObjectStore, not the objects themselves; the caller must store an
     * AddressSaveListener under listenerKey and a RecipientAddress under addressKey before
     * starting this screen.
     */
    @Extra
    long listenerKey, addressKey;

    public String name, address, tel;
    public boolean isDefault;
    AddressSaveListener saveListener;
    /**
     * The address as it was when the screen opened; it is used both to spot an unchanged form and
     * to supply the Id of the saved copy.
     */
    RecipientAddress original;

    @AfterViews
    public void init() {
        initToolbar(getString(R.string.add_edit_title), true);
        saveListener = (AddressSaveListener) ObjectStore.getInstance().get(listenerKey);
        // addressKey must resolve to an address, since its fields are read below with no null
        // check.
        original = (RecipientAddress) ObjectStore.getInstance().get(addressKey);
        isDefault = original.IsDefault;

        nameInput.setText(original.Recipient);
        telInput.setText(original.Contact);
        addressInput.setText(original.Address);
        // Uses the same drawable mapping as toggleDefault, so the checkbox picture matches
        // isDefault from the start.
        defaultCheckbox.setBackgroundResource(isDefault ? R.drawable.btn_checkbox_checked : R.drawable.btn_checkbox);
    }

    @Click(R.id.defaultView)
    void toggleDefault() {
        // Only the local flag changes here; nothing is sent until onEditSave runs.
        isDefault = !isDefault;
        defaultCheckbox.setBackgroundResource(isDefault ? R.drawable.btn_checkbox_checked : R.drawable.btn_checkbox);
    }

    @Override
    protected void setupNavigation(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressEditActivity.this.finish();
            }
        });
    }

    public void onEditSave(View view) {
        // Fields are checked in the order name, tel, address; the first empty one gets the toast
        // and focus, and the rest are not checked. Only a zero-length string counts as empty, so a
        // field holding just spaces passes.
        if (nameInput.getText().toString().isEmpty()) {
            toast.showToast(getString(R.string.name_empty));
            nameInput.requestFocus();
            return;
        }

        if (telInput.getText().toString().isEmpty()) {
            toast.showToast(getString(R.string.tel_empty));
            telInput.requestFocus();
            return;
        }

        if (addressInput.getText().toString().isEmpty()) {
            toast.showToast(getString(R.string.address_empty));
            addressInput.requestFocus();
            return;
        }

        name = nameInput.getText().toString();
        address = addressInput.getText().toString();
        tel = telInput.getText().toString();

        // If nothing changed, the screen just closes. Changing only the default flag never counts
        // as unchanged.
        if (name.equals(original.Recipient) && address.equals(original.Address) && tel.equals(original.Contact)
                && isDefault == original.IsDefault) {
            finish();
            return;
        }

        RecipientAddress newAddress = new RecipientAddress();
        newAddress.Recipient = name;
        newAddress.Contact = tel;
        newAddress.Address = address;
        newAddress.IsDefault = isDefault;
        // The Id is the only field of the copy not read from the form.
        newAddress.Id = original.Id;
        save(newAddress);
    }

    @Background
    void save(RecipientAddress address) {
        BaseResponse response = apiClient.getApi().addAddress(address);
        handleSaveResponse(response, address);
    }

    @UiThread
    void handleSaveResponse(BaseResponse response, RecipientAddress address) {
        // A null message is taken as success. Anything else shows a dialog titled "address change
        // failed" and leaves the form open for another try.
        String message = BaseResponse.getErrorMessage(response);
        if (message != null)
            toast.showMessage("地址修改失败", message);
        else {
            // The listener gets the copy that was sent, not anything the server returned, and it
            // is called before finish.
            if (saveListener != null) {
                saveListener.onSaved(address);
            }
            finish();
        }
    }

    public interface AddressSaveListener {
        void onSaved(RecipientAddress address);
    }

}
