/*
 * Course record read from JSON with unknown keys skipped; Price is an int and Unit a separate
 * string, both kept as received.
 */
package com.pelvelin.minjian.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseInfo {

    public int Id;
    public int UserId;
    public int Price;
    public String Unit;
    public String Title;
    public String Introduce;
}
