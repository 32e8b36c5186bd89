/*
 * Carries three version entries, Stable, Beta and Force, each parsed into its own nested class
 * with the same five fields.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionResponse extends BaseResponse {
    /**
     * Each field shares its name with its type; an entry missing from the JSON leaves the field
     * null, so check it before reading.
     */
    public Stable Stable;
    public Beta Beta;
    public Force Force;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Force {
        public int Type;
        public String Version;
        public String Title;
        public String Description;
        public String Url;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Beta {
        public int Type;
        public String Version;
        public String Title;
        public String Description;
        public String Url;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Stable {
        public int Type;
        public String Version;
        public String Title;
        public String Description;
        public String Url;
    }
}
