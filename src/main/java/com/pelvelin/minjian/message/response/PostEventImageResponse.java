/*
 * Carries one Id for a posted event image, 0 when omitted.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostEventImageResponse extends BaseResponse {
    public int Id;
}
