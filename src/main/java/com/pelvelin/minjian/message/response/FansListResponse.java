/*
 * Deserializes a page of FansData plus Offset, Count and TotalCount, which stay 0 when the server
 * leaves them out.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.FansData;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FansListResponse extends BaseResponse {
    public List<FansData> DataList;
    public int Offset;
    public int Count;
    public int TotalCount;
}
