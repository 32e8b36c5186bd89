/*
 * Holds a page of Product entries with Offset and Count but no TotalCount; DataList is null if
 * absent.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.Product;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductListResponse extends BaseResponse{
    public List<Product> DataList;

    public int Offset;
    public int Count;
}
