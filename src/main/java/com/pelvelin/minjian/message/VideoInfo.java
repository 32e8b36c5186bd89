/*
 * Video entry with a nested ImageInfo cover, a play counter and a raw CreateTime string.
 */
package com.pelvelin.minjian.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoInfo {

    public int Id;
    public ImageInfo CoverImage;
    public String Title;
    public String Description;
    public int PlayCount;
    public String CreateTime;
}
