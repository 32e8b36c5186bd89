/*
 * Maps one course's detail JSON by field name; missing ints become 0, IsRequested becomes false,
 * and the strings and ImageList stay null.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.ImageInfo;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCourseDetailResponse extends BaseResponse {
    public int Id;
    public int Price;
    public int UserId;
    public String Unit;
    public String Title;
    public String Introduce;
    public List<ImageInfo> ImageList;
    public boolean IsRequested;
}
