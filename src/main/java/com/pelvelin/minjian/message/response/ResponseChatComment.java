/*
 * Deserializes a page of ChatCommentData with Offset, Count and TotalCount, each 0 when missing
 * from the JSON.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.ChatCommentData;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseChatComment extends BaseResponse{
    public int Offset;
    public int Count;
    public int TotalCount;
    public List<ChatCommentData> DataList;
}
