/*
 * Wraps one master request record in RequestInfo, which is null if the JSON has no such property.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.ImageInfo;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MasterResponse extends BaseResponse implements Serializable {
    public MasterResponseData RequestInfo;

    /**
     * Holds the request's fields by JSON name; ints such as Status, Gender and CraftId default to
     * 0, and Labels and Images to null.
     */
    public static class MasterResponseData implements Serializable {
        public int Id;
        public int UserId;
        public int CraftId;
        public int Status;
        public int Gender;
        public String CreateTime;
        public String Name;
        public String IdNumber;
        public String Profession;
        public int WorkYears;
        /**
         * HeadImage is an ImageInfo object here, not an int Id as in ResponseProductCreate.
         */
        public ImageInfo HeadImage;
        public String Phone;
        public String City;
        public String Experience;
        public String Result;
        public String AwardsInfo;
        public String SimpleIntroduce;
        public String Introduce;
        public String OtherInfo;
        public List<String> Labels;
        public List<ImageInfo> Images;
    }
}
