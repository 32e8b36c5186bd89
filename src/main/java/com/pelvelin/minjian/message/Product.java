/*
 * Product view read from JSON, with the owner's details flattened in and images held as nested
 * ImageInfo objects. Unlike ProductData, CreateTime is a String here and IsValid a boolean.
 */
package com.pelvelin.minjian.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Product {

    public int Id;
    public int Stock;
    public String Name;
    public int OwnerId;
    public String CreateTime;
    public String OwnerSimpleIntroduce;
    public String OfflineAddress;
    public boolean IsValid;
    public int FavoriteCount;
    public boolean IsFavorite;
    public String OwnerNickname;
    public String OwnerProfession;
    public String Description;
    public String Catagory;
    public String Unit;
    public int Price;
    public int Type;
    /**
     * Plain strings; the list stays null when the key is absent.
     */
    public List<String> Labels;
    public List<ImageInfo> Images;
    public ImageInfo OwnerHeadImage;
    public ImageInfo HeadImage;
}
