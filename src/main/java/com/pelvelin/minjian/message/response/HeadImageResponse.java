/*
 * Carries one Id for a head image, 0 when omitted.
 */
package com.pelvelin.minjian.message.response;

public class HeadImageResponse extends BaseResponse {
    public int Id;
}
