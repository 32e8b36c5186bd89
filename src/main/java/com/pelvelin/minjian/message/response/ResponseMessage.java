/*
 * Holds a page of MessageData with Offset and Count only; absent values read 0 or null.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.MessageData;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseMessage extends BaseResponse{
    public List<MessageData> DataList;
    public int Offset;
    public int Count;
}
