/*
 * Deserializes a page of EventData; TotalCount, Count and Offset default to 0 if the server leaves
 * them out.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.EventData;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseEvent extends BaseResponse {
    public int TotalCount;
    public int Count;
    public int Offset;
    public List<EventData> DataList;

}
