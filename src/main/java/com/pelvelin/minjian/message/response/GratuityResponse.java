/*
 * Returns the Id created for a gratuity, or 0 if absent.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GratuityResponse extends BaseResponse {
    public int Id;
}
