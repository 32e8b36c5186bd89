/*
 * Deserializes a page of WithdrawRecord entries with Offset, Count and TotalCount; missing ints
 * read 0, DataList null.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.WithdrawRecord;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WithdrawRecordResponse extends BaseResponse{
    public int Offset;
    public int Count;
    public int TotalCount;
    public List<WithdrawRecord> DataList;
}
