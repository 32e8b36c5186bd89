/*
 * Shows where the user's master application stands: a status line chosen from RequestInfo.Status
 * and the day the application was created. Without masterInfo the page assumes a freshly sent
 * application under review and shows the just-now time text. A rejected application (status 4)
 * gets a menu action that reopens the form with the same response. The back arrow goes to the main
 * screen rather than the previous one.
 */
package com.pelvelin.minjian.ui;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.pelvelin.minjian.ApiClient;
import com.pelvelin.minjian.R;
import com.pelvelin.minjian.message.response.MasterResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestStatusActivity extends BaseToolbarActivity {
    ApiClient apiClient;
    DialogHelper dialogHelper;

    TextView statusText;
    TextView timeText;

    MasterResponse masterInfo;
    /**
     * Shared by the static helpers: the first parses the server's creation time, the second prints
     * only the day.
     */
    public static java.text.SimpleDateFormat dateTimeFormat = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void setupNavigation(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the main screen and closes this page, so back never returns to the
                // application forms.
                MainActivity_.intent(RequestStatusActivity.this).start();
                RequestStatusActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Status 4 is the rejected case in showStatus and the only state offered a resubmit.
        if (masterInfo != null && masterInfo.RequestInfo.Status == 4) {
            getMenuInflater().inflate(R.menu.request_again, menu);
        }
        return true;
    }

    void openEditPage() {

        RequestMasterBaseActivity_.intentBuilder(this)
                .withMasterResponse(masterInfo)
                .start();

        this.finish();
    }

    void showStatus() {
        initToolbar("成为高手", true);
        // Defaults to 1 when no response was passed in, which shows the under-review text. Values
        // other than 1 to 4 leave statusText as it is.
        int status = 1;
        if (masterInfo != null) {
            status = masterInfo.RequestInfo.Status;
        }
        switch (status) {
            case 1:
                statusText.setText("正在审核");
                break;
            case 2:
                statusText.setText("用户取消");
                break;
            case 3:
                statusText.setText("审核通过");
                break;
            case 4:
                // Reached only with a non-null masterInfo, since the default status is 1. The
                // server's Result text, when present, is appended to the rejection line.
                if (TextUtils.isEmpty(masterInfo.RequestInfo.Result)) {
                    statusText.setText("申请被拒绝");
                }
                else {
                    statusText.setText(String.format("申请被拒绝：%s", masterInfo.RequestInfo.Result));
                }
                break;
        }

        if (masterInfo != null) {
            timeText.setText(formatTimestamp(masterInfo.RequestInfo.CreateTime));
        }
        else {
            timeText.setText("刚刚");
        }
    }

    public static String formatTimestamp (String timestamp) {
        // Returned as is when the timestamp does not match the pattern.
        String dateStr = "未知时间";
        try {
            java.util.Date date = dateTimeFormat.parse(timestamp);
            // Keeps only the day: the time after 'T' is parsed but dropped by dateFormat.
            dateStr = formatDate(date);
        } catch (ParseException e) {
            // Ignore
        }
        return dateStr;
    }

    public static String formatDate (Date date) {
        return dateFormat.format(date);
    }
}
