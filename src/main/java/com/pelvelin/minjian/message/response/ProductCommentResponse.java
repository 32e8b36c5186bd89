/*
 * Deserializes a page of ProductComment entries with Offset, Count and TotalCount; absent ints
 * read 0 and DataList null.
 */
package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.ProductComment;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductCommentResponse extends BaseResponse{
    public int Offset;
    public int Count;
    public int TotalCount;
    public List<ProductComment> DataList;
}
