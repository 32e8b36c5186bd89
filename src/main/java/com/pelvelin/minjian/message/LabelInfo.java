/*
 * Label id and name, read from JSON with unknown keys skipped.
 */
package com.pelvelin.minjian.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LabelInfo {

    public int Id;
    public String Name;
}
