/*
 * Lists the user's bank cards with masked numbers and returns the tapped card to the caller as the
 * "selected_bank" extra with RESULT_OK. init starts from an empty list, attaches the adapter and
 * click handler, then loads cards from the API, and onBanksLoaded refreshes the contents in place.
 * openManager passes the current list to BankManagerActivity with request code 10001. When that
 * screen returns result code 10007, its "back_from_manager" data replaces the list.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.BankData;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.ResponseBank;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.LinkedList;

@EActivity(R.layout.activity_bank_choice)
public class BankChoiceActivity extends BaseToolbarActivity {
    /**
     * Reads banks.DataList, which init creates before setAdapter so the first getCount does not
     * meet a null list.
     */
    public class BankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return banks.DataList.size();
        }

        @Override
        public Object getItem(int position) {
            return banks.DataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BankViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate( R.layout.list_bank, null);
                holder = new BankViewHolder();
                holder.cardNumberText = (TextView)convertView.findViewById(R.id.et_id);
                holder.nameText = (TextView)convertView.findViewById(R.id.et_name);
                convertView.setTag(holder);
            } else {
                holder = (BankViewHolder) convertView.getTag();
            }

            // Only the last four characters are shown behind a fixed mask; for example, "12345678"
            // has length 8, so substring(4, 8) gives "5678" and the row shows "**** **** ****
            // 5678". A number of four characters or fewer is shown whole after the mask.
            BankData card = banks.DataList.get(position);
            String number = card.CardNumber;
            int length = number.length();
            if(length > 4){
                String lastFour = number.substring(length - 4,length);
                holder.cardNumberText.setText(String.format("**** **** **** %s", lastFour));
            }else  {
                holder.cardNumberText.setText(String.format("**** **** **** %s", number));
            }
            holder.nameText.setText(String.format("%s", card.BankName));

            return convertView;
        }
    }

    private class BankViewHolder {
        TextView cardNumberText;
        TextView nameText;
    }

    @Bean DialogHelper dialog;
    @Bean ApiClient apiClient;

    @ViewById ListView listView;

    /**
     * Holds the displayed cards; this same instance is handed to the manager screen in
     * openManager.
     */
    ResponseBank banks = new ResponseBank();
    BankAdapter adapter;
    int bankCount;//银行卡份数


    @AfterViews
    public void init() {
        initToolbar(getString(R.string.bank_choice), true);
        banks.DataList = new LinkedList<BankData>();

        bankCount = apiClient.getPrefs().bankCount().get().intValue();


        adapter = new BankAdapter();
        listView.setAdapter(adapter);
        // The tapped card is added to the intent this screen was started with, and that intent is
        // returned as the result.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BankData item = banks.DataList.get(position);
                setResult(Activity.RESULT_OK, getIntent().putExtra("selected_bank", item));
                finish();
            }
        });

        loadBanks();
    }

    void loadBanks() {
        onBanksLoaded(apiClient.getApi().getBanks());
    }

    @UiThread
    void onBanksLoaded(ResponseBank result) {
        if (BaseResponse.hasError(result)) {
            dialog.showToast(BaseResponse.getErrorMessage(result));
        } else {
            banks.DataList.clear();
            banks.DataList.addAll(result.DataList);
            adapter.notifyDataSetChanged();
        }
    }

    void openManager() {
        BankManagerActivity_.intent(this)
                .setBankData(banks)
                .startForResult(10001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001 && resultCode == 10007) {
            ResponseBank response = (ResponseBank)data.getSerializableExtra("back_from_manager");
            banks.DataList.clear();
            banks.DataList.addAll(response.DataList);
            adapter.notifyDataSetChanged();
        }
    }
}
