/*
 * Carries a page of VideoInfo plus Offset, Count and TotalCount; DataList is null, not empty, when
 * the property is absent.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.VideoInfo;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetVideoListResponse extends BaseResponse {
    public List<VideoInfo> DataList;
    public int Offset;
    public int Count;
    public int TotalCount;
}
