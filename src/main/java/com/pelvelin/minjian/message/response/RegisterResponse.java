/*
 * Returns the new account's UserId, 0 when the server omits it.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterResponse extends BaseResponse {
    public int UserId;
}
