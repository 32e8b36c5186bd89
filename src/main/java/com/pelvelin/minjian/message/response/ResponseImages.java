/*
 * Returns image Ids as an int array, null if absent.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseImages extends BaseResponse{
    public int[] Images;
}
