/*
 * Carries a list of Ads from the server; DataList is null if the property is absent.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.Ads;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdsListResponse extends BaseResponse{
    public List<Ads> DataList;
}
