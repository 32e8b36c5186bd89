/*
 * Carries a page of CourseInfo with Offset and Count; unlike some list responses here it has no
 * TotalCount field.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.CourseInfo;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCourseListResponse extends BaseResponse {
    public List<CourseInfo> DataList;
    public int Offset;
    public int Count;
}
