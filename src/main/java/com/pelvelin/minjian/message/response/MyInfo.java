/*
 * Holds one user profile; HeadImage is a nested ImageInfo object, and IsMaster is false when the
 * JSON omits it.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.ImageInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyInfo extends BaseResponse {
    public int Id;
    public String Nickname;
    public String Signature;
    public ImageInfo HeadImage;
    public String City;
    public String SimpleIntroduce;
    public String Introduce;
    public boolean IsMaster;
}
