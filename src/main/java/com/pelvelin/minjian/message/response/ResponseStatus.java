/*
 * Error part of each response; BaseResponse.hasError treats a non-null Message as failure,
 * whatever ErrorCode holds.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseStatus {
    public String ErrorCode;
    public String Message;
    public List<ErrorInfo> Errors;
}
