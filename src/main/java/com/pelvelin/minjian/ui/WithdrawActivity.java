/*
 * Withdrawal screen: it shows wallet figures, lets the user choose a bank card and asks for an
 * amount to cash out. init sends a user with userId 0 to login. Otherwise loadWallet fetches cards
 * and wallet off the UI thread and posts them to showWallet and showBanks. The card comes either
 * from the default card in that list or from BankChoiceActivity through onActivityResult, and both
 * paths set selectedBankId and the masked card label. submitWithdraw checks the input against
 * selectedBankId and balance, then sendWithdraw posts the request and handleWithdrawResponse
 * reports the outcome as a toast.
 */
package com.pelvelin.minjian.ui;

import android.content.Intent;
import android.widget.TextView;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.BankData;
import com.pelvelin.minjian.message.request.CashingRequest;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ResponseBank;
import com.pelvelin.minjian.message.response.WalletResponse;
import com.pelvelin.minjian.utils.CommonUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.activity_withdraw)
public class WithdrawActivity extends BaseToolbarActivity {

    @Bean
    ApiClient api;

    @Bean
    DialogHelper toast;

    @Bean
    UserSession userSession;

    @ViewById
    TextView allLabel, cashingLabel, cashedLabel, moneyLabel, bankLabel, amountInput; //提现金额，提现信息，选择银行

    @AfterViews
    public void init() {
        initToolbar(getString(R.string.withdraw), true);
        // A userId of 0 sends the user to login and closes this screen.
        userId =  api.getPrefs().userId().get();
        if (userId == 0) {
            LoginActivity_.intent(this).start();
            finish();
            return;
        }

        bankList = new ArrayList<>();
        loadWallet();
    }

    @Click
    void withdrawBank(){ //选择银行卡
        BankChoiceActivity_.intent(this).startForResult(BANK_CHOICE_REQUEST);
    }

    @Click
    void cashLogs(){ // 查看提现日志
        ActivityWithdrawRecord_.intent(this).start();
    }


    /**
     * Request code that ties onActivityResult back to the card picker.
     */
    final static int BANK_CHOICE_REQUEST = 10001;

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case BANK_CHOICE_REQUEST:
                if (resultCode == RESULT_OK) {
                    // The picker must return a BankData under "selected_bank"; a manual pick
                    // replaces any default card chosen by showBanks.
                    BankData bank = (BankData)intent.getSerializableExtra("selected_bank");
                    selectedBankId = bank.Id;
                    String cardNumber = bank.CardNumber;
                    // Only the last four characters of the card number are shown: "123456789" is
                    // shown as "6789" in brackets after the bank name. A number of four characters
                    // or fewer is shown whole.
                    int length = cardNumber.length();
                    if (length > 4) {
                        String lastFour = cardNumber.substring(length - 4, length);
                        bankLabel.setText(String.format("%s(%s)", bank.BankName, lastFour));
                    } else {
                        bankLabel.setText(String.format("%s(%s)", bank.BankName, cardNumber));
                    }

                }
                break;
        }
    }

    List<BankData> bankList;
    /**
     * -1 means no card has been chosen yet, and submitWithdraw refuses to send while it is -1.
     */
    int selectedBankId = -1;
    int userId;
    /**
     * Stays 0 until the wallet loads, so until then every positive amount fails the balance check.
     */
    int balance = 0;

    @Background
    void loadWallet() {
        ResponseBank bankResponse = api.getApi().getBanks();
        // Both requests finish before either result is shown; the UI updates are queued wallet
        // first, then banks.
        WalletResponse walletResponse = api.getApi().getWallet();
        showWallet(walletResponse);
        showBanks(bankResponse);
    }

    @UiThread
    void showWallet(WalletResponse wallet) {
        if (BaseResponse.hasError(wallet)) {
            toast.showToast(BaseResponse.getErrorMessage(wallet));
        } else {
            allLabel.setText(String.format("￥ %d", wallet.All));
            cashingLabel.setText(String.format("￥ %d", wallet.Cashing));
            cashedLabel.setText(String.format("￥ %d", wallet.Cashed));
            moneyLabel.setText(String.format("￥ %d", wallet.Money));
            // balance copies wallet.Money, the figure shown in moneyLabel, and submitWithdraw uses
            // it as the cap.
            balance = wallet.Money;
        }
    }

    @UiThread
    void showBanks(ResponseBank bankResponse) {
        if (!BaseResponse.hasError(bankResponse)) {
            bankList.clear();
            bankList.addAll(bankResponse.DataList);
            // The first card flagged IsDefault is preselected. If none is flagged, the label and
            // selectedBankId keep their earlier values.
            for (int i = 0; i < bankResponse.DataList.size(); i++) {
                if (bankList.get(i).IsDefault) {
                    selectedBankId = bankList.get(i).Id;
                    String cardNumber = bankList.get(i).CardNumber;
                    int length = cardNumber.length();
                    if (length > 4) {
                        String lastFour = cardNumber.substring(length - 4, length);
                        bankLabel.setText(String.format("%s(%s)", bankList.get(i).BankName, lastFour));
                    } else {
                        bankLabel.setText(String.format("%s(%s)", bankList.get(i).BankName, cardNumber));
                    }

                    break;
                }
            }

        } else {
            toast.showToast(BaseResponse.getErrorMessage(bankResponse));
        }
    }

    @Click(R.id.withdrawButton)
    void submitWithdraw(){ //提现
        String strAmount = amountInput.getText().toString();
        if (strAmount.isEmpty() || strAmount.equals("")) {
            toast.showToast(getString(R.string.amount_empty));
            amountInput.requestFocus();
            return;
        }

        if (selectedBankId == -1) {
            toast.showToast(getString(R.string.bank_account_empty));
            return;
        }

        // Checks run in this order: amount entered, card chosen, above 0, at most 999, at most
        // balance.
        int amount = CommonUtils.toInt(strAmount);

        if (amount <= 0) {
            toast.showToast(getString(R.string.amount_empty));
            amountInput.requestFocus();
            return;
        }

        // With a balance of 500, an input of 1000 is stopped by this 999 cap first, and 600 is
        // stopped by the balance check below.
        if (amount > 999) {
            toast.showToast(getString(R.string.cant_be_999));
            amountInput.requestFocus();
            return;
        }

        if (amount > balance) {
            toast.showToast(getString(R.string.cant_be_manmoney));
            amountInput.requestFocus();
            return;
        }

        sendWithdraw(amount);

    }

    @Background
    void sendWithdraw(int amount) {
        CashingRequest body = new CashingRequest();
        // selectedBankId is a card Id taken from BankData, not a list index.
        body.BankCardId = selectedBankId;
        body.Price = amount;

        BaseResponse result = api.getApi().requestCashing(body);
        handleWithdrawResponse(result);

    }

    @UiThread
    void handleWithdrawResponse(BaseResponse result) {
        if (BaseResponse.hasError(result)) {
            toast.showToast(BaseResponse.getErrorMessage(result));
        } else {
            // Success only shows a waiting notice; the screen stays open and the wallet figures
            // are not reloaded.
            toast.showToast(getString(R.string.cash_waiting));
        }
    }

}
