/*
 * Deserializes a page of UserOrder entries with Count, Offset and TotalCount; absent ints stay 0
 * and DataList stays null.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.UserOrder;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetOrdersResponse extends BaseResponse {
    public int Count;
    public int Offset;
    public int TotalCount;
    public List<UserOrder> DataList;
}
