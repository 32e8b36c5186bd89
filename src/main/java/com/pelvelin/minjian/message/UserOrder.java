/*
 * Order record that is filled either by Jackson from JSON or by copying a GetOrderResponse. The
 * copy constructor assigns every field of this class one at a time, so a field added here stays at
 * its default unless the constructor also copies it.
 */
package com.pelvelin.minjian.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelvelin.minjian.message.response.GetOrderResponse;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserOrder implements Serializable {

    public int Id;
    public int Status;
    public int UserId;
    public String CreateTime;
    public int Price;
    public String Note;
    public String Waybill;
    public String UserComment;
    public int AfterSale;
    public int PayType;
    public String PayInfo;
    public int ProductId;
    public String Name;
    public String Description;
    public String OrderNumber;
    public int ProduceDays;
    public int OwnerId;
    public String Deadline;
    public int ProductPrice;
    public int Quantity;
    public String Address;
    public String Contact;
    public String Recipient;
    public String OwnerNickname;
    public String UserNickname;
    /**
     * The lowercase type is a separate JSON key from the capitalised fields.
     */
    public int type;

    /**
     * Jackson builds instances through this no-arg constructor; declaring the copy constructor
     * removes Java's implicit one, so deleting this breaks deserialization.
     */
    public UserOrder() {

    }

    /**
     * Copies each field in turn, and strings are shared as references rather than duplicated. A
     * null orderResponse throws NullPointerException at the first read.
     */
    public UserOrder(GetOrderResponse orderResponse) {
        UserNickname = orderResponse.UserNickname;
        OwnerNickname = orderResponse.OwnerNickname;
        Id = orderResponse.Id;
        OrderNumber = orderResponse.OrderNumber;
        type = orderResponse.type;
        Status = orderResponse.Status;
        AfterSale = orderResponse.AfterSale;
        UserId = orderResponse.UserId;
        CreateTime = orderResponse.CreateTime;
        Deadline = orderResponse.Deadline;
        Price = orderResponse.Price;
        Note = orderResponse.Note;
        Waybill = orderResponse.Waybill;
        UserComment = orderResponse.UserComment;
        PayType = orderResponse.PayType;
        PayInfo = orderResponse.PayInfo;
        ProductId = orderResponse.ProductId;
        Name = orderResponse.Name;
        Description = orderResponse.Description;
        OwnerId = orderResponse.OwnerId;
        ProductPrice = orderResponse.ProductPrice;
        ProduceDays = orderResponse.ProduceDays;
        Quantity = orderResponse.Quantity;
        Recipient = orderResponse.Recipient;
        Address = orderResponse.Address;
        Contact = orderResponse.Contact;
    }
}
