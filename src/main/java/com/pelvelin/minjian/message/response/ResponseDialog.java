/*
 * Carries a page of DialogData with Offset, Count and TotalCount; DataList is null rather than
 * empty when omitted.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.DialogData;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseDialog extends BaseResponse {
    public List<DialogData> DataList;
    public int Offset;
    public int Count;
    public int TotalCount;
}
