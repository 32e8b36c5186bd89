/*
 * Lists the user's withdrawal records in pages of 20. init binds WithdrawRecordAdapter to the
 * list, loads the first page and installs a scroll listener that fetches the next page once
 * scrolling settles. loadRecords calls the API off the UI thread with a skip count taken from
 * records. handleRecords then clears the loading flag on the UI thread and either replaces or
 * appends rows. The isLoading and hasScrolled flags are shared between the scroll listener and
 * these two methods to keep page requests from stacking while one is under way.
 */
package com.pelvelin.minjian.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.UserSession;
import com.pelvelin.minjian.message.WithdrawRecord;
import com.pelvelin.minjian.message.response.BaseResponse;
import com.pelvelin.minjian.message.response.WithdrawRecordResponse;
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

@EActivity(R.layout.activity_withdraw_record)
public class WithdrawRecordActivity extends BaseToolbarActivity {

    @ViewById
    ListView listView;

    @Bean
    ApiClient api;

    @Bean
    UserSession userSession;


    @Bean
    DialogHelper toast;

    @Click
    void backView() {
        finish();
    }

    @AfterViews
    void init() {
        initToolbar(getString(R.string.withdraw_record), true);

        adapter = new WithdrawRecordAdapter();
        listView.setAdapter(adapter);
        loadRecords(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page load needs three things: a scroll event since the last load, the list
                // coming to rest, and no load under way. It fires on any settle, not only at the
                // bottom of the list.
                if (hasScrolled && scrollState == SCROLL_STATE_IDLE && !isLoading) {
                    // hasScrolled is reset so the next page waits for another scroll.
                    hasScrolled = false;
                    // Set before the background task starts, so a second settle in the meantime
                    // cannot queue another page.
                    isLoading = true;
                    loadRecords(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                hasScrolled = true;
            }
        });
    }

    List<WithdrawRecord> records = new ArrayList<>();
    WithdrawRecordAdapter adapter;
    /**
     * Written from the scroll listener, from loadRecords and from handleRecords.
     */
    boolean hasScrolled = false, isLoading = false;

    @Background
    void loadRecords(boolean isRefresh) {
        // Set here and, for a page, already when the scroll settles; cleared in handleRecords on
        // the UI thread, whether or not the request fails.
        isLoading = true;

        int skipCount;

        if (isRefresh) {
            skipCount = 0;
        } else {
            // With 20 rows shown, the next request asks for skip 20, count 20; a refresh always
            // starts from 0.
            skipCount = records.size();
        }

        WithdrawRecordResponse result;
        if (isRefresh)
            result = api.getApi().getWithdrawRecords(0, 20);
        else
            result = api.getApi().getWithdrawRecords(skipCount, 20);
        handleRecords(result, isRefresh);
    }

    @UiThread
    void handleRecords(WithdrawRecordResponse result, boolean isRefresh) {
        isLoading = false;
        if (BaseResponse.hasError(result)) {
            toast.showToast(BaseResponse.getErrorMessage(result));
        } else {
            if (isRefresh)
                records.clear();

            // A refresh replaces the rows and a page appends to them. An empty page changes
            // nothing, so the next settle asks for the same skip again.
            records.addAll(result.DataList);
            adapter.notifyDataSetChanged();
        }
    }

    public final class WithdrawRecordViewHolder {
        TextView status;
        TextView amount;
        TextView bank;
        TextView time;
    }

    public class WithdrawRecordAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            WithdrawRecordViewHolder holder;
            // Row views are inflated once, and their children are kept in the tag for recycled
            // rows.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_withdraw_record, null);

                holder = new WithdrawRecordViewHolder();
                holder.status = (TextView) convertView.findViewById(R.id.record_status);
                holder.amount = (TextView) convertView.findViewById(R.id.amount_record);
                holder.bank = (TextView) convertView.findViewById(R.id.bank_record);
                holder.time = (TextView) convertView.findViewById(R.id.time_record);

                convertView.setTag(holder);
            } else {
                holder = (WithdrawRecordViewHolder) convertView.getTag();
            }

            WithdrawRecord withdrawRecord = records.get(position);
            // Only Status 1, 3 and 4 get their own text (not yet arrived, arrived, request
            // failed); every other value, such as 2, shows "processing".
            switch (withdrawRecord.Status) {
                case 1:
                    holder.status.setText("未到账");
                    break;
                case 3:
                    holder.status.setText("已到账");
                    break;
                case 4:
                    holder.status.setText("申请失败");
                    break;
                default:
                    holder.status.setText("处理中");
                    break;
            }

            // Price is printed as stored, as a whole number with no division.
            holder.amount.setText(String.format("￥ %d", withdrawRecord.Price));
            String cardNumber = withdrawRecord.CardNumber;
            // The card number is cut to its last four characters, so "123456789" is shown as
            // "6789"; four or fewer characters are shown whole.
            int length = cardNumber.length();
            if (length > 4) {
                String lastFour = cardNumber.substring(length - 4, length);

                holder.bank.setText(String.format("%s(%s)", withdrawRecord.BankName, lastFour));
            } else {
                holder.bank.setText(String.format("%s(%s)", withdrawRecord.BankName, cardNumber));
            }

            holder.time.setText(CommonUtils.formatTime(withdrawRecord.CreateTime));

            return convertView;
        }
    }
}
