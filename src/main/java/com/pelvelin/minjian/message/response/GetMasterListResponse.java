/*
 * Deserializes a page of master profiles; each DataList entry is parsed into the nested
 * MasterInfo, not a shared message type.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.ImageInfo;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetMasterListResponse extends BaseResponse {
    public List<MasterInfo> DataList;
    public int Offset;
    public int Count;


    /**
     * MasterInfo extends nothing here, so it carries its own ignoreUnknown annotation; its lists
     * and CoverImage stay null when absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MasterInfo implements Serializable {
        public int Id;
        public int FansCount;
        public int WorkYears;
        public String Nickname;
        public String City;
        public String Profession;
        public String Introduce;
        public String SimpleIntroduce;
        public ImageInfo CoverImage;
        public List<String> Labels;
        public boolean IsFollow;
        public List<ImageInfo> ImageList;
    }
}
