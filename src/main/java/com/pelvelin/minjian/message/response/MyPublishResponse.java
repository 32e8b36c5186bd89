/*
 * Carries a list of MyPublish items only, with no paging fields; DataList is null if absent.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.MyPublish;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyPublishResponse extends BaseResponse {
    public List<MyPublish> DataList;
}
