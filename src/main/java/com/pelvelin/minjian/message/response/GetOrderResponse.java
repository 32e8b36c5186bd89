package com.pelvelin.minjian.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetOrderResponse extends BaseResponse {
    /**
     * Field names bind to JSON keys as written, so the lowercase type below only matches the key
     * "type", not "Type".
     */
    public int Id;
    //类型
    public int type;
    //用户ID
    public int UserId;
    //用户昵称
    public String UserNickname;
    //订单编号
    public String OrderNumber;
    //创建时间
    public String CreateTime;
    //订单状态
    public int Status;
    //产品ID
    public int ProductId;
    //产品名称
    public String Name;
    //产品、服务描述
    public String Description;
    //产品、服务价格
    public int ProductPrice;
    //产品、服务数量
    public int Quantity;
    //作品所有人ID
    public int OwnerId;
    //作品所有人昵称
    public String OwnerNickname;
    //服务完成时间
    public String Deadline;
    //备注
    public String Note;
    //总价
    public int Price;
    //是否售后
    public int AfterSale;
    //支付类型
    public int PayType;
    //联系方式
    public String Contact;
    //收件人
    public String Recipient;
    //收件地址
    public String Address;
    // 制作天数
    public int ProduceDays;
    //支付信息
    public String PayInfo;
    //运单
    public String Waybill;
    //用户评论
    public String UserComment;
}
