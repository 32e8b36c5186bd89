/*
 * Collects a card number, an owner name and a bank name, checks that none is empty and sends them
 * to the server as a new bank card. submit fills the shared request object, sendRequest makes the
 * API call on a background thread, and onAddResult handles the reply on the UI thread. On success
 * the card, with the server-assigned Id, goes back to the caller with result code 10006 under the
 * extra "add_address".
 */
package com.pelvelin.minjian.ui;

import android.widget.EditText;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.BankData;
import com.pelvelin.minjian.message.request.BankNewRequest;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.NewBankResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_bank)
public class AddBankActivity extends BaseToolbarActivity {

    @ViewById
    EditText cardNumberInput;

    @ViewById
    EditText ownerInput;

    @ViewById
    EditText bankNameInput;

    @Bean
    DialogHelper dialogs;

    @Bean
    UserSession userSession;

    @App
    ApiClient apiClient;

    BankData bank = new BankData();

    BankNewRequest request = new BankNewRequest();

    @AfterViews
    void init(){
        initToolbar(getString(R.string.bank_new_title),true);
    }

    @Click(R.id.btn_submit_address)
    void submit()
    {
        // Fields are checked in screen order, and the first empty one gets a toast and the focus.
        // Only a truly empty string is rejected; text made only of spaces passes.
        if(cardNumberInput.getText().toString().isEmpty())
        {
            dialogs.showToast(getString(R.string.idcount_empty));
            cardNumberInput.requestFocus();
        }
        else if(ownerInput.getText().toString().isEmpty())
        {
            dialogs.showToast(getString(R.string.ownername_empty));
            ownerInput.requestFocus();
        }
        else if(bankNameInput.getText().toString().isEmpty())
        {
            dialogs.showToast(getString(R.string.bankname_empty));
            bankNameInput.requestFocus();
        }
        else
        {
            request.CardNumber = cardNumberInput.getText().toString();
            request.Name = ownerInput.getText().toString();
            request.BankName = bankNameInput.getText().toString();
            // A card added here is always created as non-default.
            request.IsDefault = false;
            sendRequest();
        }
    }

    @Background
    void sendRequest() {
        // Reads the request that submit just filled in and passes the reply to onAddResult, which
        // runs on the UI thread.
        onAddResult(apiClient.getApi().addBank(request));
    }

    @UiThread
    void onAddResult(NewBankResponse response) {
        String error = BaseResponse.getErrorMessage(response);
        // A non-null message means failure, so the screen stays open and the user can submit
        // again.
        if (error != null) {
            dialogs.showMessage(getString(R.string.bank_add_error), error);
        }
        else {
            bank.BankName = request.BankName;
            bank.IsDefault = request.IsDefault;
            bank.CardNumber = request.CardNumber;
            bank.Name = request.Name;
            // Only the Id comes from the reply; the other fields repeat what was sent.
            bank.Id = response.Id;
            // The starting intent carries the result; BankManagerActivity accepts code 10006 and
            // reads the card from "add_address".
            setResult(10006,getIntent().putExtra("add_address",bank));
            finish();
        }
    }
}
