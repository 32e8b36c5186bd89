/*
 * Returns the UserId and the IsMaster flag, which is false when the server omits it.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse extends BaseResponse {
    public boolean IsMaster;
    public int UserId;
}
