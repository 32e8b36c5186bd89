/*
 * Returns one PayInfo string for a payment order, null when the server omits it.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlipayPayOrderResponse extends BaseResponse{
    public String PayInfo;
}
