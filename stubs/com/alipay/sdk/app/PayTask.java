// Stand-in for Alipay's PayTask: the payment service is not available here, so no payment is
// ever made. pay() always answers as if the user cancelled (resultStatus 6001, unpaid).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Blocking call in the real SDK; here it returns the cancelled result string at once. */
    public String pay(String payInfo, boolean showLoading) {
        Log.i("PayTask", "Alipay not available here; payment cancelled (unpaid)");
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
