/*
 * One field-level error; BaseResponse.getErrorMessage prefers the first entry's Message over the
 * status message.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorInfo {
    public String ErrorCode;
    public String FieldName;
    public String Message;
}
