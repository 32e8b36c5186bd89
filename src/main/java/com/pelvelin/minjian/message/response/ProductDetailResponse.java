/*
 * Wraps one ProductData under Detail, which is null when the JSON lacks it.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.ProductData;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductDetailResponse extends BaseResponse{
    public ProductData Detail;
}
