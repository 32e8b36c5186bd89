/*
 * Carries six payment order strings; APPID and PARTNERID are matched to the JSON keys by their
 * upper-case names.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WxPayOrderResponse extends BaseResponse{
    public String APPID;
    public String PARTNERID;
    public String PrepayId;
    public String NonceStr;
    public String TimeStamp;
    public String Sign;
}
