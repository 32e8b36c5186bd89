/*
 * Order creation body that references a product and an address by id and extends the empty
 * BaseRequest.
 */
package com.pelvelin.minjian.message.request;

public class CreateOrderRequest extends BaseRequest {

    public int ProductId;
    public int AddressId;
    public int Quantity;
    public String Note;

}
