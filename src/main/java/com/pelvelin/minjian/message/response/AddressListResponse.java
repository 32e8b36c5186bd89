/*
 * Holds the address list returned by the server; unknown JSON properties are skipped, and DataList
 * stays null when absent.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.RecipientAddress;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressListResponse extends BaseResponse implements Serializable {
    public List<RecipientAddress> DataList;
}
