/*
 * Product creation body in which Catagory is an int and images are integers in Images and
 * HeadImage, unlike the String and ImageInfo forms used in Product.
 */
package com.pelvelin.minjian.message.request;

import java.util.List;

public class CreateProductRequest {

    public int Type;
    public String Name;
    public String Description;
    public String Unit;
    public int Price;
    public int Catagory;
    public int Stock;
    /**
     * The singular name Label becomes the JSON key Label, not Labels.
     */
    public List<String> Label;
    public List<Integer> Images;
    public int HeadImage;
    public String OfflineAddress;
}
