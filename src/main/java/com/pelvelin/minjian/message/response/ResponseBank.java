/*
 * Holds a list of BankData with no paging fields; it is Serializable like AddressListResponse.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.BankData;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseBank extends BaseResponse implements Serializable {
    public List<BankData> DataList;
}
