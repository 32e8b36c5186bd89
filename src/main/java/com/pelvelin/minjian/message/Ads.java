/*
 * Ad entry holder; Jackson fills the public fields by exact name and skips unknown keys.
 */
package com.pelvelin.minjian.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ads {

    public int Id;
    public String Url;
    public String Content;
}
