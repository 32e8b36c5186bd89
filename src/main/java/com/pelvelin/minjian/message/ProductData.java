/*
 * Detailed product record that adds size, material, use and produce-days fields to what Product
 * carries. CreateTime is a java.util.Date, so Jackson parses it under the mapper's date settings,
 * while IsValid is a String here.
 */
package com.pelvelin.minjian.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductData {

    public int Id;
    public int Stock;
    public String Name;
    public int OwnerId;
    public Date CreateTime;
    public String IsValid;
    public String Description;
    public String Catagory;
    public String OwnerName;
    public String Unit;
    public String Material;
    public String Use;
    public int Price;
    public int FavoriteCount;
    public boolean IsFavorite;
    /**
     * Height, Width and Deep are ints that stay 0 when absent.
     */
    public int Height;
    public int Width;
    public int Deep;
    public List<String> Labels;
    public List<ImageInfo> Images;
    public int ProduceDays;
    public String OfflineAddress;
    public String OwnerProfession;
    public String OwnerSimpleIntroduce;
    public String OwnerNickname;
    public int Type;
    public ImageInfo OwnerHeadImage;
    public ImageInfo HeadImage;
}
