/*
 * Returns the Id for a newly added bank entry, else 0.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewBankResponse extends BaseResponse {
    public int Id;
}
