/*
 * Address update body carrying the address Id alongside the new field values.
 */
package com.pelvelin.minjian.message.request;

public class ChangeAddressRequest {

    public int Id;
    public String Recipient;
    public String Contact;
    public String Address;
    public boolean IsDefault;
}
