/*
 * Holds one master's public profile; FansCount and IsFollow default to 0 and false, and ImageList
 * to null, when the JSON omits them.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.ImageInfo;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetMasterUserInfoResponse extends BaseResponse {
    public int Id;
    public String City;
    public String Nickname;
    public String SimpleIntroduce;
    public String Introduce;
    public int FansCount;
    public boolean IsFollow;
    public List<ImageInfo> ImageList;
}
