/*
 * Returns the Id of a created order, or 0 when the property is absent.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateOrderResponse extends BaseResponse {
    public int Id;
}
