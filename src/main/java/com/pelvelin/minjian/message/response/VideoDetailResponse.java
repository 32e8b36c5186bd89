/*
 * Holds one video's details; PlayCount defaults to 0, and CreateTime stays a raw string that this
 * class does not parse.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.ImageInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoDetailResponse extends BaseResponse {
    public int Id;
    public int PlayCount;
    public String Description;
    public String Title;
    public String Url;
    public ImageInfo CoverImage;
    public String CreateTime;
}
