/*
 * Wraps a MasterRequestData under RequestInfo, on top of whatever BaseResponse declares; unknown
 * keys are skipped only at this outer level.
 */
package com.pelvelin.minjian.message.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MasterRequest extends BaseResponse implements Serializable {


    public MasterRequestData RequestInfo;

    /**
     * Static, so Jackson can build it without an outer instance. It is Serializable because the
     * Serializable outer class holds it in RequestInfo, which would otherwise fail with
     * NotSerializableException. The outer ignore-unknown annotation does not reach this class.
     */
    public static class MasterRequestData implements Serializable {
        public String Name;
        public int Gender;
        public String CreateTime;
        public String AwardsInfo;
        public String Experience;
        public String City;
        public int HeadImage;
        public List<Integer> Images;
        public String Phone;
        public String Introduce;
        public List<String> Labels;
        public String SimpleIntroduce;
        public int CraftId;
        public String Profession;
        public String OtherInfo;
        public int Status;
        public String IdNumber;
        public int WorkYears;
        public String Result;
    }
}
