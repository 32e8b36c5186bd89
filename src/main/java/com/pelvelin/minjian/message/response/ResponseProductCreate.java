/*
 * Maps a product's fields by JSON name; Images holds boxed Integer values, so a JSON null entry
 * becomes a null element.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseProductCreate extends BaseResponse {
    public List<Integer> Images;
    public int Catagory;
    public String Name;
    public String Description;
    public int Price;
    public int Stock;
    public int ProduceDays;
    /**
     * HeadImage is a plain int Id here.
     */
    public int HeadImage;
    public String Use;
    public String Material;
    public int Width;
    public int Height;
    public int Deep;
}
