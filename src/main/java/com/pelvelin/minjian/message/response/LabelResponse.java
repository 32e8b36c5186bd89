/*
 * Holds a page of LabelInfo; DataList is declared as ArrayList, so Jackson builds that concrete
 * list type.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.LabelInfo;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LabelResponse extends BaseResponse {
    public int Offset;
    public int Count;
    public int TotalCount;
    public ArrayList<LabelInfo> DataList;
}
