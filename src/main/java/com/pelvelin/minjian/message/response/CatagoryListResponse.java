/*
 * Deserializes a page of CatagoryData; the int paging fields default to 0 and DataList to null
 * when missing.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.CatagoryData;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatagoryListResponse extends BaseResponse {
    public int Count;
    public int Offset;
    public int TotalCount;
    public List<CatagoryData> DataList;
}
