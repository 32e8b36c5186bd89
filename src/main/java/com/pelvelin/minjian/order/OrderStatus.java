/*
 * Turns an order status code into its Chinese display name, using a fixed table filled once when
 * the class loads.
 */
package com.pelvelin.minjian.order;

import java.util.HashMap;
import java.util.Map;

public class OrderStatus {
    private static final Map<Integer, String> STATUS_NAMES = new HashMap<Integer, String>();

    static {
        STATUS_NAMES.put(0, "待支付");
        STATUS_NAMES.put(1, "待发货");
        STATUS_NAMES.put(2, "待签收");
        STATUS_NAMES.put(3, "已签收");
        STATUS_NAMES.put(4, "待卖家确认");
        STATUS_NAMES.put(100, "交易完成");
        STATUS_NAMES.put(101, "交易取消");
        STATUS_NAMES.put(102, "已退款");
    }

    /**
     * Codes 0 to 4 and 100 to 102 have names, from awaiting payment through refunded; any other
     * code, such as 5, gives null.
     */
    public static String  getStatusName(int status) {
        return STATUS_NAMES.get(status);
    }


}
