/*
 * Body for adding an address, with RecipientAddress's fields minus Id.
 */
package com.pelvelin.minjian.message.request;

public class AddNewAddressRequest {

    public String Recipient;
    public String Contact;
    public String Address;
    public boolean IsDefault;
}
