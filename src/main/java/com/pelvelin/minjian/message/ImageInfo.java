/*
 * Image id with its height and width, used as a nested value by Product, ProductData and
 * VideoInfo.
 */
package com.pelvelin.minjian.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageInfo implements Serializable {

    public int Id;
    public int Height;
    public int Width;
}
