/*
 * Returns a product Id, 0 when absent; the class name starts lower-case.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class createProductResponse extends BaseResponse{
    public int Id;
}
